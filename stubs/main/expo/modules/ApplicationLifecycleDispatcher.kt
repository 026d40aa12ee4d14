/*
 * Stand-in for Expo's ApplicationLifecycleDispatcher, whose Android code is not served as a package
 * here. Expo forwards these calls to the lifecycle listeners of its modules; this app links none,
 * so there is nobody to forward them to.
 */
package expo.modules

import android.app.Application
import android.content.res.Configuration

object ApplicationLifecycleDispatcher {
  fun onApplicationCreate(application: Application) {}

  fun onConfigurationChanged(application: Application, newConfig: Configuration) {}
}
