// Stand-in for Braintree's PopupBridgeClient, the payment service's bridge for the web view's popups: keeps what
// it was given.
package com.braintreepayments.api

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

class PopupBridgeClient(val activity: FragmentActivity, val webView: WebView, val returnUrlScheme: String)
