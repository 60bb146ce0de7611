package expo.modules.popupbridgemodule

import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.RenteDor.android.MainActivity
import com.braintreepayments.api.PopupBridgeClient
import expo.modules.kotlin.AppContext
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PopupBridgeModuleTest {
  private val page = "https://rent.example/pay"
  private val events = mutableListOf<Pair<String, Map<String, Any?>>>()
  private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
  private val definition = PopupBridgeModule().definition().view!!

  // As the Expo host does: the view made from the definition, its events received on the AppContext.
  private val view by lazy {
    definition.create(activity, AppContext(activity) { _, name, payload -> events += name to payload }) as PopupBridgeModuleView
  }
  private val web by lazy { shadowOf(view.webView) }

  @Test
  fun requestLoadsTheUrlWithItsStringHeadersOnceAndMakesTheBridge() {
    definition.setProp(view, "request", mapOf("url" to page, "headers" to mapOf("Auth" to "t", "Retry" to 3), "scheme" to "rentedor"))
    definition.setProp(view, "request", mapOf("url" to page, "headers" to mapOf("Auth" to "other")))
    assertEquals(page, web.lastLoadedUrl)
    assertEquals(mapOf("Auth" to "t"), web.lastAdditionalHttpHeaders)
    val bridge = view.javaClass.getDeclaredField("popupBridgeClient").apply { isAccessible = true }.get(view) as PopupBridgeClient
    assertSame(activity, bridge.activity)
    assertSame(view.webView, bridge.webView)
    assertEquals("rentedor", bridge.returnUrlScheme)
  }

  @Test
  fun pageMessagesReachTheHost() {
    (web.getJavascriptInterface("NativeAndroid") as WebViewInterface).postMessage("paid")
    assertEquals(listOf("onMessage" to mapOf("data" to "paid")), events)
  }

  private fun httpError(url: String, status: Int) = web.webViewClient.onReceivedHttpError(
    view.webView,
    object : WebResourceRequest {
      override fun getUrl() = Uri.parse(url)
      override fun isForMainFrame() = true
      override fun isRedirect() = false
      override fun hasGesture() = false
      override fun getMethod() = "GET"
      override fun getRequestHeaders() = mapOf("Accept" to "text/html")
    },
    WebResourceResponse("text/html", "utf-8", status, "Error", emptyMap(), null))

  @Test
  fun badRequestForThePageClearsCookiesReloadsAndTellsTheHost() {
    view.webView.loadUrl(page)
    CookieManager.getInstance().setCookie(page, "session=1")
    httpError("https://rent.example/app.js", 400)
    httpError(page, 500)
    assertTrue(events.isEmpty())
    httpError(page, 400)
    assertNull(CookieManager.getInstance().getCookie(page))
    assertEquals(1, web.reloadInvocations)
    val error = JSONObject(events.single().second["data"] as String)
    assertEquals("error", error.getString("type"))
    assertEquals(400, error.getInt("code"))
    assertEquals(page, error.getString("url"))
    assertEquals("%7BAccept%3Dtext%2Fhtml%7D", error.getString("headers"))
  }

  @Test
  fun linksStayInTheWebView() {
    assertTrue(web.webViewClient.shouldOverrideUrlLoading(view.webView, "https://rent.example/next"))
    assertEquals("https://rent.example/next", web.lastLoadedUrl)
  }
}
