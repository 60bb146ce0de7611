/*
 * Hosts a full-size WebView inside an Expo view and reports page messages and some HTTP errors to
 * JavaScript through the onMessage event. Pages send messages through a "NativeAndroid" JavaScript
 * object backed by WebViewInterface, which forwards each one to onMessage. createPopupBridge
 * attaches a PopupBridgeClient to the same WebView, but only when an enclosing FragmentActivity is
 * found. A 400 response for the current page clears cookies, reloads the page if that succeeded,
 * and emits an error payload.
 */
package expo.modules.popupbridgemodule

import android.content.Context
import android.content.ContextWrapper
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.braintreepayments.api.PopupBridgeClient
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.MapEventDispatcher
import expo.modules.kotlin.views.ExpoView
import java.net.URLEncoder

class PopupBridgeModuleView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  internal val webView = WebView(context)
  private var popupBridgeClient: PopupBridgeClient? = null

  /**
   * Both senders emit a map with a single "data" entry that holds a string.
   */
  val onMessage by MapEventDispatcher()

  init {
    webView.layoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.MATCH_PARENT
    )

    // This allows for a Javascript to be embedded in an HTML page. Note that the webpage must also be allowed Javascript

    webView.settings.apply {
      setAllowContentAccess(true)

      // Require JavaScript
      javaScriptEnabled = true

      domStorageEnabled = true

      setSupportMultipleWindows(false)

      // Prevent the inner HTML contents from changing size
      textZoom = 100
    }

    webView.webViewClient = object : WebViewClient() {
      // Returning true after loadUrl keeps each link inside this WebView. A null URL returns false
      // and falls back to default handling.
      override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        url?.let {
          view.loadUrl(it)
          return true
        }
        return false
      }

      override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
      ) {
        super.onReceivedHttpError(view, request, errorResponse)

        if (errorResponse != null) {
          // If we're here, something went wrong

          if (errorResponse.statusCode == 400) {

            if (request?.url?.toString() == view?.url) {
              // This will only run if we are on the relevant page (and not an asset or iframe)

              CookieManager.getInstance().removeAllCookies {
                if (it) {
                  // Cookies were cleared: persist that and reload the page
                  CookieManager.getInstance().flush()
                  view?.reload()
                }
              }
              CookieManager.getInstance().removeAllCookies(null)
              CookieManager.getInstance().flush()
              // The payload is JSON built by string interpolation. The headers value is the
              // request header map's toString, URL-encoded, so the receiver must decode it.
              onMessage(mapOf("data" to """
                  {
                    "type": "error",
                    "code": 400,
                    "url": "${request?.url}",
                    "headers": "${URLEncoder.encode(request?.requestHeaders.toString(), "UTF-8")}"
                  }
                """))
            }
          }
        }
      }
    }

    webView.webChromeClient = object : WebChromeClient() {}

    webView.addJavascriptInterface(WebViewInterface(this), "NativeAndroid")
    addView(webView)
  }

  fun createPopupBridge(scheme: String) {
    val activity = this.getActivity(context)
    if (activity != null) {
      // Calling this again replaces the earlier client.
      this.popupBridgeClient = PopupBridgeClient(activity, this.webView, scheme)
    }
  }

  private fun getActivity(context: Context): FragmentActivity? {
    var ctx = context
    // Unwraps baseContext layers until a FragmentActivity appears. If the chain reaches a context
    // that is not a ContextWrapper first, it returns null.
    while (ctx is ContextWrapper) {
      if (ctx is FragmentActivity) {
        return ctx
      }
      ctx = ctx.baseContext
    }
    return null
  }
}
