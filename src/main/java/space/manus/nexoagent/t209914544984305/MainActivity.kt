/*
 * The launcher activity: React Native's own activity, showing the app's main component.
 */
package space.manus.nexoagent.t209914544984305

import com.facebook.react.ReactActivity

class MainActivity : ReactActivity() {
  override fun getMainComponentName(): String = "main"
}
