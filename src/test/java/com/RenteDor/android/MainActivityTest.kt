/*
 * Checks MainActivity's start-up and its back handling on both sides of Android 12. activity is
 * lazy, so each test builds and resumes its own instance on first use.
 */
package com.RenteDor.android

import android.os.Build
import androidx.lifecycle.Lifecycle
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.setStaticField

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

  @Test
  fun startsTheMainComponentThroughTheExpoWrapper() {
    assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    assertSame(activity, SplashScreenManager.activity)
    // The Expo wrapper must hold a DefaultReactActivityDelegate that starts the JS component named
    // "main".
    val delegate = (activity.reactActivityDelegate as ReactActivityDelegateWrapper).delegate
    assertEquals("main", (delegate as DefaultReactActivityDelegate).mainComponentName)
  }

  @Test
  fun backTakesTheDefaultPathOnAndroid12AndLater() {
    activity.onBackPressed()
    assertFalse(shadowOf(activity).isTaskMovedToBack)
    // The default path finishes the activity instead of moving its task to the back.
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backMovesTheRootTaskToTheBackOnAndroid11() {
    val sdk = Build.VERSION.SDK_INT
    // activity.also forces the lazy activity to be created on the real SDK first, so only the back
    // press sees Android 11.
    activity.also { setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R) }
    try {
      activity.onBackPressed()
    } finally {
      // SDK_INT is a static field shared by every later test in the JVM, so it is restored even if
      // onBackPressed throws.
      setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }
}
