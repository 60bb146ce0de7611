// Stand-in for Expo's AppContext: the modules' React context, and the host's part that gets view events.
package expo.modules.kotlin

import android.content.Context
import android.view.View

class AppContext(
  val reactContext: Context?,
  val onViewEvent: (View, String, Map<String, Any?>) -> Unit = { _, _, _ -> }
)
