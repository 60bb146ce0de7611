// Stand-in for Braintree's PopupBridgeClient, a payment service's web view bridge: keeps what it was given.
package com.braintreepayments.api

import android.webkit.WebView
import androidx.fragment.app.FragmentActivity

class PopupBridgeClient(val activity: FragmentActivity, val webView: WebView, val returnUrlScheme: String)
