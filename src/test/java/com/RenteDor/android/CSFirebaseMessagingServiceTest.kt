/*
 * Checks what CSFirebaseMessagingService does with FCM data messages under Robolectric. A
 * MockWebServer answers the delivery ping and the picture download, and the shadow
 * NotificationManager shows what was posted. Each test queues its server responses first, then
 * calls deliver, which waits until onMessageReceived has returned. Only after that does it assert.
 * The POST_NOTIFICATIONS grant in setUp applies to every test unless the test denies it, and the
 * server is shut down after each test.
 */
package com.RenteDor.android

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import java.io.File
import okhttp3.mockwebserver.*
import okio.Buffer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CSFirebaseMessagingServiceTest {
  private val server = MockWebServer()
  private val app get() = RuntimeEnvironment.getApplication()
  /**
   * A getter rather than a stored value, so each read lists the notifications posted up to that
   * moment.
   */
  private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
  /**
   * The relative path resolves against the working directory, so the tests must run from the app
   * module's folder.
   */
  private val png = File("src/main/res/drawable/ic_statusbar.png").readBytes()

  @Before
  fun setUp() = shadowOf(app).grantPermissions(POST_NOTIFICATIONS)

  @After
  fun tearDown() = server.shutdown()

  // As FCM does: the service that Android creates gets the message on a worker thread.
  private fun deliver(vararg data: Pair<String, String>) {
    val service = Robolectric.buildService(CSFirebaseMessagingService::class.java).create().get()
    val message = RemoteMessage.Builder("sender").setData(mapOf(*data)).build()
    // join blocks the test until the handler returns, so every request and notification it makes
    // is complete before the asserts run.
    Thread { service.onMessageReceived(message) }.apply { start() }.join()
  }

  private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

  @Test
  fun pingsThenPostsTheNotificationWithItsPicture() {
    // MockWebServer serves queued responses in request order: the empty 200 answers the ping and
    // the PNG answers the picture request.
    server.enqueue(MockResponse())
    server.enqueue(MockResponse().setBody(Buffer().write(png)))
    deliver("trackDelivered" to server.url("/ping").toString(), "title" to "Rent due",
      "message" to "Pay today", "imageUrl" to server.url("/image.png").toString())
    // takeRequest returns the earliest request, so this also proves the ping goes out before the
    // picture is fetched.
    assertEquals("/ping", server.takeRequest().path)
    // single() fails on zero or on more than one notification.
    val notification = posted.single()
    assertEquals("default", notification.channelId)
    assertEquals("Rent due", notification.text(Notification.EXTRA_TITLE))
    assertEquals("Pay today", notification.text(Notification.EXTRA_TEXT))
    // The message text is also expected as the summary line shown with the expanded picture.
    assertEquals("Pay today", notification.text(Notification.EXTRA_SUMMARY_TEXT))
    assertEquals(R.drawable.ic_statusbar, notification.smallIcon.resId)
    // A picture extra is present only if the downloaded bytes were decoded into a bitmap.
    assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))
  }

  @Test
  fun failedPingAndFailedPictureStillPostTheNotification() {
    // Only the picture request reaches the server, and it gets a 404. The ping goes to port 1 on
    // localhost, where normally nothing listens, so it fails to connect.
    server.enqueue(MockResponse().setResponseCode(404))
    deliver("trackDelivered" to "http://localhost:1/ping", "imageUrl" to server.url("/image.png").toString())
    assertNull(posted.single().extras.get(Notification.EXTRA_PICTURE))
  }

  /**
   * The denial below overrides setUp's grant for this test only.
   */
  @Test
  fun withoutPermissionOnlyThePingIsSent() {
    shadowOf(app).denyPermissions(POST_NOTIFICATIONS)
    server.enqueue(MockResponse())
    deliver("trackDelivered" to server.url("/ping").toString())
    // One request means the ping was still sent even though nothing could be posted.
    assertEquals(1, server.requestCount)
    assertTrue(posted.isEmpty())
  }

  @Test
  fun eachTapOpensTheAppWithItsOwnMessage() {
    deliver("title" to "first", "id" to "1")
    Thread.sleep(5)
    deliver("title" to "second", "id" to "2")
    assertEquals(2, posted.size)
    for (notification in posted) {
      // savedIntent is the Intent wrapped by the notification's PendingIntent. If both taps
      // carried the same extras, the title check would fail for one of the two notifications.
      val intent = shadowOf(notification.contentIntent).savedIntent
      assertEquals(MainActivity::class.java.name, intent.component?.className)
      assertEquals(notification.text(Notification.EXTRA_TITLE), intent.getStringExtra("title"))
      // Two extras, title and id: the data keys pass through to the activity and nothing else is
      // added.
      assertEquals(2, intent.extras?.size())
    }
  }
}
