package expo.modules.common

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.core.app.NotificationManagerCompat
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import io.intercom.android.sdk.Intercom

import org.json.JSONObject

class CommonNative : Module() {
  // Each module class must implement the definition function. The definition consists of components
  // that describes the module's functionality and behavior.
  override fun definition() = ModuleDefinition {
    // Sets the name of the module that JavaScript code will use to refer to the module. Takes a string as an argument.
    // Can be inferred from module's class name, but it's recommended to set it explicitly for clarity.
    // The module will be accessible from `requireNativeModule('CommonNative')` in JavaScript.
    Name("CommonNative")

    AsyncFunction("fetchLegacyUserData") {
      return@AsyncFunction fetchUserData()
    }

    Function("areNotificationsEnabled") {
      return@Function areNotificationsEnabled()
    }

    Function("setupIntercom") { iosKey: String, androidKey: String ->
      setupIntercom(iosKey, androidKey)
    }
  }

  private fun areNotificationsEnabled() : Boolean {
    // Without a React context this reports true rather than failing.
    val context = appContext.reactContext ?: return true
    return NotificationManagerCompat.from(context).areNotificationsEnabled()
  }

  /**
   * JavaScript passes (iosKey, androidKey) but they land here as (apiKey, appId), so argument
   * order decides which value is used as which.
   */
  private fun setupIntercom(apiKey: String, appId: String) {
    val context = appContext.reactContext
    // With no React context Intercom is silently left uninitialised.
    if (context != null) {
      val application = context.applicationContext as Application
      Intercom.initialize(application, apiKey, appId)
    }
  }

  private fun fetchUserData(): String? {
    val context = appContext.reactContext ?: return null
    val sharedPreferences = getEncryptedSharedPreferences(context)

    // The "jwt" key takes priority; "guest_jwt" is read only when it is absent.
    val jwt = sharedPreferences.getString("jwt", null) ?:
      sharedPreferences.getString("guest_jwt", null)
    // is_guest_mode defaults to false when the key was never written.
    val isGuest = sharedPreferences.getBoolean("is_guest_mode", false)

    // Result is a JSON string like {"jwt":"…","isGuest":false}, or null when neither token is
    // stored.
    return if (jwt != null) {
        val json = JSONObject().apply {
            put("jwt", jwt)
            put("isGuest", isGuest)
        }

      json.toString()
    } else {
        null
    }
  }

  /**
   * The master-key alias and file name must match those used when the data was written, or stored
   * values cannot be read.
   */
  private fun getEncryptedSharedPreferences(context: Context): SharedPreferences {
    val masterKey = MasterKey.Builder(context, "_androidx_security_master_key_")
      .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
      .build()

    return EncryptedSharedPreferences.create(
      context,
      "CS_KIT_ENCRYPTED_SHARED_PREFERENCES",
      masterKey,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
  }
}
