// Stand-in for the Expo host's ExpoView, the base of a module's native view: a LinearLayout.
package expo.modules.kotlin.views

import android.content.Context
import android.widget.LinearLayout
import expo.modules.kotlin.AppContext

open class ExpoView(context: Context, val appContext: AppContext) : LinearLayout(context)
