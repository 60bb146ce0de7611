// Stand-in for React Native's ReactActivityDelegate, which starts the JS app's main component in the host's engine.
package com.facebook.react;

import android.os.Bundle;

public class ReactActivityDelegate {
  private final String mainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  /**
   * Empty here, unlike React Native, which starts the app.
   */
  public void onCreate(Bundle savedInstanceState) {}
}
