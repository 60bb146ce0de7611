// Stand-in for Intercom's SDK: keeps what it was initialised with.
package io.intercom.android.sdk

import android.app.Application

object Intercom {
  var initializedWith: Triple<Application, String, String>? = null

  fun initialize(application: Application, apiKey: String, appId: String) {
    initializedWith = Triple(application, apiKey, appId)
  }
}
