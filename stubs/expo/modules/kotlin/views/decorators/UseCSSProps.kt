// Stand-in for Expo's UseCSSProps decorator: the CSS props style the view on the host's side, so none is declared here.
package expo.modules.kotlin.views.decorators

import android.view.View
import expo.modules.kotlin.modules.ViewDefinition

@Suppress("FunctionName", "UnusedReceiverParameter")
fun <T : View> ViewDefinition<T>.UseCSSProps() {}
