/*
 * Checks the three functions of the CommonNative Expo module, each called by name through its
 * module definition, as the host calls them. Each call makes a fresh module and AppContext, and
 * context = null shows what each function does without a React context. setUp installs the
 * in-memory keystore provider, because the encrypted preferences written by store need a master
 * key.
 */
package expo.modules.common

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import expo.modules.kotlin.AppContext
import io.intercom.android.sdk.Intercom
import keystore.AndroidKeyStore
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonNativeTest {
  private val app get() = RuntimeEnvironment.getApplication()

  // As the Expo host does: the module bound to an AppContext, its functions called by name.
  private fun call(name: String, vararg args: Any?, context: Context? = app) =
    CommonNative().apply { appContext = AppContext(context) }.definition().call(name, *args)

  @Before
  fun setUp() = AndroidKeyStore.install()

  // As the old app wrote its data.
  private fun store(edit: SharedPreferences.Editor.() -> Unit) {
    // The file name, master key alias and encryption schemes must be the ones the module opens, or
    // it cannot decrypt what is stored here.
    val key = MasterKey.Builder(app, "_androidx_security_master_key_").setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    EncryptedSharedPreferences.create(
      app, "CS_KIT_ENCRYPTED_SHARED_PREFERENCES", key,
      EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
      EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    ).edit().apply(edit).commit()
  }

  @Test
  fun fetchLegacyUserDataReadsTheOldAppsTokens() {
    // With nothing stored, the function returns null rather than an empty object.
    assertNull(call("fetchLegacyUserData"))
    store { putString("guest_jwt", "guest-token") }
    // Only guest_jwt is stored, so it becomes the jwt; isGuest comes from is_guest_mode, which is
    // absent and reads as false.
    assertEquals("""{"jwt":"guest-token","isGuest":false}""", call("fetchLegacyUserData"))
    store { putString("jwt", "user-token").putBoolean("is_guest_mode", true) }
    // guest_jwt is still in the file, yet jwt wins, and the guest flag now reads true.
    assertEquals("""{"jwt":"user-token","isGuest":true}""", call("fetchLegacyUserData"))
    assertNull(call("fetchLegacyUserData", context = null))
  }

  @Test
  fun areNotificationsEnabledFollowsTheSystem() {
    val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
    notifications.setNotificationsEnabled(false)
    assertEquals(false, call("areNotificationsEnabled"))
    // Without a context, the function returns true rather than reporting the system setting.
    assertEquals(true, call("areNotificationsEnabled", context = null))
    notifications.setNotificationsEnabled(true)
    assertEquals(true, call("areNotificationsEnabled"))
  }

  @Test
  fun setupIntercomHandsTheKeysOn() {
    // Intercom is a singleton object whose state outlives each test, so it is reset before the
    // checks.
    Intercom.initializedWith = null
    call("setupIntercom", "ios-key", "android-key", context = null)
    assertNull(Intercom.initializedWith)
    call("setupIntercom", "ios-key", "android-key")
    // The Application comes first, then the two keys in the order they were passed.
    assertEquals(Triple(app, "ios-key", "android-key"), Intercom.initializedWith)
  }
}
