package com.RenteDor.android

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CSFirebaseMessagingServiceTest {
  private val server = MockWebServer()
  private val app get() = RuntimeEnvironment.getApplication()
  private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

  @Before
  fun setUp() {
    val png = File("src/main/res/drawable/ic_statusbar.png").readBytes()
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest) = when (request.path) {
        "/image.png" -> MockResponse().setBody(Buffer().write(png))
        "/ping" -> MockResponse()
        else -> MockResponse().setResponseCode(404)
      }
    }
    shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
  }

  @After
  fun tearDown() = server.shutdown()

  // As FCM does: the service that Android creates gets the message on a worker thread.
  private fun deliver(vararg data: Pair<String, String>) {
    val service = Robolectric.buildService(CSFirebaseMessagingService::class.java).create().get()
    val message = RemoteMessage.Builder("sender").setData(mapOf(*data)).build()
    Thread { service.onMessageReceived(message) }.apply { start() }.join()
  }

  private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

  @Test
  fun pingsThenPostsTheNotificationWithItsPicture() {
    deliver(
      "trackDelivered" to server.url("/ping").toString(), "title" to "Rent due",
      "message" to "Pay today", "imageUrl" to server.url("/image.png").toString())
    assertEquals("/ping", server.takeRequest().path)
    val notification = posted.single()
    assertEquals("default", notification.channelId)
    assertEquals("Rent due", notification.text(Notification.EXTRA_TITLE))
    assertEquals("Pay today", notification.text(Notification.EXTRA_TEXT))
    assertEquals("Pay today", notification.text(Notification.EXTRA_SUMMARY_TEXT))
    assertEquals(R.drawable.ic_statusbar, notification.smallIcon.resId)
    assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
  }

  @Test
  fun failedPingAndFailedPictureStillPostTheNotification() {
    deliver(
      "trackDelivered" to "http://localhost:1/ping", "title" to "Rent due",
      "imageUrl" to server.url("/missing.png").toString())
    assertNull(posted.single().extras.get(Notification.EXTRA_PICTURE))
  }

  @Test
  fun withoutPermissionOnlyThePingIsSent() {
    shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
    deliver("trackDelivered" to server.url("/ping").toString(), "title" to "Rent due")
    assertEquals("/ping", server.takeRequest(1, TimeUnit.SECONDS)?.path)
    assertTrue(posted.isEmpty())
  }

  @Test
  fun eachTapOpensTheAppWithItsOwnMessage() {
    deliver("title" to "first", "id" to "1")
    Thread.sleep(5)
    deliver("title" to "second", "id" to "2")
    assertEquals(2, posted.size)
    posted.forEach {
      val intent = shadowOf(it.contentIntent).savedIntent
      assertEquals(MainActivity::class.java.name, intent.component?.className)
      assertEquals(it.text(Notification.EXTRA_TITLE), intent.getStringExtra("title"))
      assertEquals(2, intent.extras?.size())
    }
  }
}
