// Stand-in for the Expo host's AppContext: the React context the modules run in, and the host's part that
// receives the views' events.
package expo.modules.kotlin

import android.content.Context
import android.view.View

class AppContext(
  val reactContext: Context?,
  val onViewEvent: (View, String, Map<String, Any?>) -> Unit = { _, _, _ -> }
)
