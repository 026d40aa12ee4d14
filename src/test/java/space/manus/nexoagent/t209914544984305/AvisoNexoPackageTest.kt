/*
 * Checks the module that the app's JavaScript calls, on Robolectric. The test builds the module
 * through AvisoNexoPackage, as the React host would, and calls configurar. It reads the four
 * values back from Avisos.prefs, then follows the unique work "avisos-assistente" from ENQUEUED to
 * CANCELLED after cancelar.
 */
package space.manus.nexoagent.t209914544984305

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper

import com.facebook.react.runtime.BridgelessReactContext
import com.facebook.react.runtime.ReactHostImpl

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AvisoNexoPackageTest {
  @Test
  fun oJavaScriptGuardaAsPreferenciasAgendaEDepoisCancela() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // This must run before configurar, so that the work Avisos.agendar enqueues lands on the
    // synchronous test WorkManager.
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    // single() also asserts that the package exposes exactly one native module.
    val modulo = AvisoNexoPackage().createNativeModules(BridgelessReactContext(app, app.reactHost as ReactHostImpl)).single() as AvisoNexoModule
    modulo.configurar("http://127.0.0.1:8080", "segredo", "Nexo", "file:///avatar.png")
    val p = Avisos.prefs(app)
    assertEquals(listOf("http://127.0.0.1:8080", "segredo", "Nexo", "file:///avatar.png"),
      listOf("servidor", "bearer", "nome", "avatar").map { p.getString(it, null) })
    // single() fails if the unique name holds no work or more than one item, so both checks also
    // prove that only one work item is kept under that name.
    fun estado() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("avisos-assistente").get().single().state
    assertEquals(WorkInfo.State.ENQUEUED, estado())
    modulo.cancelar()
    assertEquals(WorkInfo.State.CANCELLED, estado())
  }
}
