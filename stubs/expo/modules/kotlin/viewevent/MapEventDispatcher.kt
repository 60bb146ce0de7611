// Stand-in for Expo's MapEventDispatcher: hands each event and its payload to the host's part.
package expo.modules.kotlin.viewevent

import expo.modules.kotlin.views.ExpoView
import kotlin.reflect.KProperty

class MapEventDispatcher {
  operator fun getValue(view: ExpoView, property: KProperty<*>): (Map<String, Any?>) -> Unit =
    { view.appContext.onViewEvent(view, property.name, it) }
}
