/*
 * Runs the app's parts once in a row and prints what each produces, with no assertions. It
 * launches MainActivity from the launch intent and delivers a push message to the messaging
 * service. It then calls CommonNative's functions and sets the PopupBridge view's request prop
 * through their module definitions. AndroidKeyStore.install() comes first because the encrypted
 * preferences that fetchLegacyUserData reads need a keystore provider that Robolectric does not
 * have.
 */
package com.RenteDor.android

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import expo.modules.common.CommonNative
import expo.modules.kotlin.AppContext
import expo.modules.popupbridgemodule.*
import keystore.AndroidKeyStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

// The start: Robolectric is the device; this does the launcher's, FCM's and the Expo host's part.
@RunWith(RobolectricTestRunner::class)
class Example {
  @Test
  fun run() {
    AndroidKeyStore.install()
    val app = RuntimeEnvironment.getApplication()
    // The intent the launcher would use, resolved from the manifest's launcher entry.
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
    // setup() takes the activity through create, start and resume, as a real launch does.
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    println("MainActivity: ${activity.lifecycle.currentState}")

    // Without this grant the service sends no notification, and the list printed below would be
    // empty.
    shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
    val service = Robolectric.buildService(CSFirebaseMessagingService::class.java).create().get()
    val message = RemoteMessage.Builder("sender").setData(mapOf("title" to "Rent due")).build()
    Thread { service.onMessageReceived(message) }.apply { start() }.join()
    val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    println("Notifications: ${posted.map { it.extras.getCharSequence(EXTRA_TITLE) }}")

    // One AppContext is shared by both modules. Its default event handler drops view events, so
    // only the printed values show results.
    val appContext = AppContext(activity)
    val common = CommonNative().apply { this.appContext = appContext }.definition()
    println("fetchLegacyUserData: ${common.call("fetchLegacyUserData")}")
    println("areNotificationsEnabled: ${common.call("areNotificationsEnabled")}")
    // The two strings are passed as the function's two arguments, in this order.
    println("setupIntercom: ${common.call("setupIntercom", "ios", "android")}")
    // view!! requires the module to declare a view, which it does.
    val views = PopupBridgeModule().apply { this.appContext = appContext }.definition().view!!
    val view = views.create(activity, appContext) as PopupBridgeModuleView
    views.setProp(view, "request", mapOf("url" to "https://example.com/", "scheme" to "app"))
    println("Web view: ${view.webView.url}")
  }
}
