/*
 * Reads private fields of the app's reactHost by reflection, to check that AvisoNexoPackage is
 * among the packages the host was built with. The test depends on the field names
 * reactHostDelegate and reactPackages.
 */
package space.manus.nexoagent.t209914544984305

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  @Test
  fun oAppDoManifestMontaOReactHostComOPacoteDeAvisos() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val delegate: Any = ReflectionHelpers.getField(app.reactHost, "reactHostDelegate")
    assertTrue(ReflectionHelpers.getField<List<*>>(delegate, "reactPackages").any { it is AvisoNexoPackage })
  }
}
