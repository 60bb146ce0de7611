/*
 * On each push message, pings the optional trackDelivered URL from the data map, then posts a
 * notification built from the same data that opens MainActivity. Both the tracking request and the
 * image download block, so the notification appears only after they finish or fail. If
 * notification permission is not granted, nothing is posted, but the tracking request is still
 * sent.
 */
package com.RenteDor.android

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import okhttp3.OkHttpClient
import okhttp3.Request

class CSFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Both steps run in order on the calling thread.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.data["trackDelivered"]?.let { url ->
            // Do network action in this function
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()
    
            try {
                // execute() is synchronous; the response is closed unread.
                client.newCall(request).execute().close()
            } catch (e: Exception) {
                // Delivery tracking failures are ignored
            }
        }

        // Send to notification
        displayNotification(this, remoteMessage)
    }

    private fun displayNotification(context: Context, remoteMessage: RemoteMessage) {
        // Check if notification permission is granted
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            // Every data entry becomes a string extra, including title, message and
            // trackDelivered, so MainActivity receives the whole payload.
            val bundle = Bundle()
            remoteMessage.data.forEach { (key, value) ->
                bundle.putString(key, value)
            }

            val intent = Intent(context, MainActivity::class.java).apply {
                putExtras(bundle)
            }

            // Only the low 32 bits of the millisecond clock are kept, so the id can be negative.
            // Two messages posted in the same millisecond get the same id.
            val notificationId = System.currentTimeMillis().toInt()

            // The notification id is also the request code, so each notification's intent carries
            // the extras of its own message's data map.
            val pendingIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            // Get the NotificationManager
            val notificationManager = NotificationManagerCompat.from(context)
            val CHANNEL_ID = "default"

            // Title and text may be null if the data map lacks those keys. The big picture is null
            // when imageUrl is absent or the download fails.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setContentTitle(remoteMessage.data["title"])
                .setContentText(remoteMessage.data["message"])
                .setCategory("Notifications")
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(remoteMessage.data["imageUrl"]?.let { getBitmapFromURL(it, context) })
                        .setSummaryText(remoteMessage.data["message"])
                ).build()

            // Posting with an id that is already showing replaces that notification.
            notificationManager.notify(notificationId, notification)
        }
    }

    private fun getBitmapFromURL(imageUrl: String, context: Context): Bitmap? {
        return try {
            // submit().get() waits until Glide has loaded and decoded the full-size bitmap,
            // blocking this thread.
            Glide.with(context).asBitmap().load(imageUrl).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any load error yields no image rather than stopping the notification.
            null
        }
    }
}
