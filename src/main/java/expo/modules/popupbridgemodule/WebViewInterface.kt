package expo.modules.popupbridgemodule

import android.webkit.JavascriptInterface

class WebViewInterface(private val moduleView: PopupBridgeModuleView) {
  /**
   * Page script calls this on a WebView background thread, not the UI thread.
   */
  @JavascriptInterface
  fun postMessage(message: String) {
    // Trigger the onMessage event with the message from JavaScript
    moduleView.onMessage(mapOf("data" to message))
  }
}
