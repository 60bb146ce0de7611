// Stand-in for Expo's UseCSSProps: CSS props style the view on the host's side; none is declared here.
package expo.modules.kotlin.views.decorators

import android.view.View
import expo.modules.kotlin.modules.ViewDefinition

fun <T : View> ViewDefinition<T>.UseCSSProps() {}
