/*
 * Checks the PopupBridge Expo view through its module definition: the request prop, messages from
 * the page's JavaScript, HTTP errors and link handling. view and web are lazy, so each test
 * creates one view on a resumed MainActivity. That view's AppContext records every view event in
 * events. The shadow WebView shows what was loaded, the registered JavaScript interface and
 * client, and how often the page was reloaded.
 */
package expo.modules.popupbridgemodule

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.RenteDor.android.MainActivity
import com.braintreepayments.api.PopupBridgeClient
import expo.modules.kotlin.AppContext
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupBridgeModuleTest {
  private val page = "https://rent.example/pay"
  private val events = mutableListOf<Pair<String, Map<String, Any?>>>()
  private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
  /**
   * Building the definition does not touch the module's lateinit appContext, so none is set here.
   */
  private val definition = PopupBridgeModule().definition().view!!

  // As the Expo host does: the view made from the definition, its events received on the AppContext.
  private val view by lazy {
    definition.create(activity, AppContext(activity) { _, name, data -> events += name to data }) as PopupBridgeModuleView
  }
  private val web by lazy { shadowOf(view.webView) }

  @Test
  fun requestLoadsTheUrlWithItsStringHeadersOnceAndMakesTheBridge() {
    definition.setProp(view, "request", mapOf("url" to page, "headers" to mapOf("Auth" to "t", "Retry" to 3), "scheme" to "app"))
    // This second request must be ignored: only the first one loads.
    definition.setProp(view, "request", mapOf("url" to page, "headers" to mapOf("Auth" to "new")))
    assertEquals(page, web.lastLoadedUrl)
    // Retry is dropped because its value 3 is not a string, so only string headers are sent.
    assertEquals(mapOf("Auth" to "t"), web.lastAdditionalHttpHeaders)
    // The bridge is a private field, so reflection is needed to read it.
    val bridge = view.javaClass.getDeclaredField("popupBridgeClient").apply { isAccessible = true }.get(view) as PopupBridgeClient
    assertSame(activity, bridge.activity)
    assertSame(view.webView, bridge.webView)
    assertEquals("app", bridge.returnUrlScheme)
  }

  @Test
  fun pageMessagesReachTheHost() {
    (web.getJavascriptInterface("NativeAndroid") as WebViewInterface).postMessage("paid")
    // The page's message arrives as an onMessage event whose payload holds the text under "data".
    assertEquals(listOf("onMessage" to mapOf("data" to "paid")), events)
  }

  // The request answers its url, and its headers for anything else.
  private fun httpError(url: String, status: Int) = web.webViewClient.onReceivedHttpError(
    view.webView,
    Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
      if (method.name == "getUrl") Uri.parse(url) else mapOf("Accept" to "text/html")
    } as WebResourceRequest,
    WebResourceResponse("text/html", "utf-8", status, "Error", null, null))

  @Test
  fun badRequestForThePageClearsCookiesReloadsAndTellsTheHost() {
    // Loading the page makes it the view's current URL, which the error handling compares with the
    // failing request.
    view.webView.loadUrl(page)
    CookieManager.getInstance().setCookie(page, "session=1")
    // A failing script or image on the page is ignored, since its URL is not the page.
    httpError("https://rent.example/app.js", 400)
    // A 500 for the page is ignored too: only 400 triggers the recovery.
    httpError(page, 500)
    assertTrue(events.isEmpty())
    httpError(page, 400)
    assertNull(CookieManager.getInstance().getCookie(page))
    assertEquals(1, web.reloadInvocations)
    val error = JSONObject(events.single().second["data"] as String)
    assertEquals("error", error.getString("type"))
    assertEquals(400, error.getInt("code"))
    assertEquals(page, error.getString("url"))
    // The headers are the request map's toString, "{Accept=text/html}", URL-encoded.
    assertEquals("%7BAccept%3Dtext%2Fhtml%7D", error.getString("headers"))
  }

  @Test
  fun linksStayInTheWebView() {
    // true means the client handles the link itself; it loads the link in the same web view
    // instead of handing it to another app.
    assertTrue(web.webViewClient.shouldOverrideUrlLoading(view.webView, "$page/next"))
    assertEquals("$page/next", web.lastLoadedUrl)
  }
}
