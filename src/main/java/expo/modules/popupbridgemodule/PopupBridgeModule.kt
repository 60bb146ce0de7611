package expo.modules.popupbridgemodule

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class PopupBridgeModule : Module() {
  // Each module class must implement the definition function. The definition consists of components
  // that describes the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
    Name("PopupBridgeModule")

    // Enables the module to be used as a native view. Definition components that are accepted as part of the
    // view definition: Prop, Events.
    View(PopupBridgeModuleView::class) {
      UseCSSProps()

      Prop("request") { view: PopupBridgeModuleView, request: Map<String, Any> ->
        val headersDict = mutableMapOf<String, String>()
        (request["headers"] as? Map<*,*>)?.forEach {
          // Entries whose key or value is not a String are dropped, not sent as headers.
          if (it.key is String && it.value is String) {
            headersDict[it.key as String] = it.value as String
          }
        }

        (request["scheme"] as? String)?.let {
          view.createPopupBridge(it)
        }

        (request["url"] as? String)?.let {
          // Resending the same URL does not reload the page on every prop update.
          if (view.webView.url != it) {
            view.webView.loadUrl(it, headersDict)
          }
        }
      }

      // This name must match the onMessage dispatcher property in the view.
      Events("onMessage")
    }
  }
}
