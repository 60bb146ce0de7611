package com.RenteDor.android

import android.os.Build
import androidx.lifecycle.Lifecycle
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

  @Test
  fun startsTheMainComponentThroughTheExpoWrapper() {
    val activity = launch()
    assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    assertSame(activity, SplashScreenManager.activity)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    val delegate = wrapper.delegate as DefaultReactActivityDelegate
    assertEquals("main", delegate.mainComponentName)
    assertFalse(wrapper.isNewArchitectureEnabled || delegate.fabricEnabled)
  }

  @Test
  fun backTakesTheDefaultPathOnAndroid12AndLater() {
    val activity = launch()
    activity.onBackPressed()
    assertFalse(shadowOf(activity).isTaskMovedToBack)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun backMovesTheRootTaskToTheBackOnAndroid11() {
    val activity = launch()
    val sdk = Build.VERSION.SDK_INT
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
    try {
      activity.onBackPressed()
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
    }
    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }
}
