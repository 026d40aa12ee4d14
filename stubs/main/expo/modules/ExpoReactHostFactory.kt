/*
 * Stand-in for Expo's ExpoReactHostFactory, whose Android code is not served as a package here.
 * It hands the package list on to React Native's own DefaultReactHost.
 */
package expo.modules

import android.content.Context

import com.facebook.react.ReactHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactHost

object ExpoReactHostFactory {
  fun getDefaultReactHost(context: Context, packageList: List<ReactPackage>): ReactHost =
    DefaultReactHost.getDefaultReactHost(context, packageList)
}
