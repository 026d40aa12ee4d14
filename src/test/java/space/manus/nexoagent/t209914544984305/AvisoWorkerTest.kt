/*
 * Runs AvisoWorker.doWork directly against a local ServidorNexo that serves stubs/tarefas.json. It
 * then inspects the shadow NotificationManager. conferir saves the server and token and returns
 * the worker's Result. The server is stopped after each test in parar.
 */
package space.manus.nexoagent.t209914544984305

import android.Manifest
import android.app.Notification
import android.app.NotificationManager

import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestWorkerBuilder

import java.io.File
import java.util.concurrent.Executors

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.ServidorNexo

@RunWith(RobolectricTestRunner::class)
class AvisoWorkerTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Port 0 lets the system pick a free port, and endereco then reports the real one.
   */
  private val servidor = ServidorNexo(0, "segredo", File("stubs/tarefas.json"))
  private val avisos = shadowOf(app.getSystemService(NotificationManager::class.java))

  @After
  fun parar() = servidor.parar()

  private fun conferir(servidor: String?, bearer: String?): Result {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // putString with null removes the key, so conferir(null, …) leaves no server saved. commit()
    // writes synchronously, so doWork sees the values.
    Avisos.prefs(app).edit().putString("servidor", servidor).putString("bearer", bearer).putString("nome", "Nexo").commit()
    // doWork is called directly on the test thread, so the HTTP request and the notices finish
    // before the call returns.
    return TestWorkerBuilder<AvisoWorker>(app, Executors.newSingleThreadExecutor()).build().doWork()
  }

  @Test
  fun postaUmAvisoPorTarefaDoServidor() {
    // The trailing "/" checks the worker's trimEnd('/'). Without it the path would get a double
    // slash.
    assertEquals(Result.success(), conferir(servidor.endereco + "/", "segredo"))
    assertEquals(2, avisos.allNotifications.size)
    fun texto(id: Int) = avisos.getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
    // Each notice's id is Avisos.idDe of its conversation and state. The text has no "Nexo: "
    // prefix, though a name is saved, which matches what AvisosTest shows for mostrar.
    assertEquals("🖐 Preciso da sua aprovação\nEnviar o relatório — Posso mandar para o cliente?", texto(Avisos.idDe("c1", "aprovacao")))
    assertEquals("✅ Terminei sua tarefa\nResumo da reunião", texto(Avisos.idDe("c2", "concluido")))
  }

  @Test
  fun semServidorNaoPedeETokenErradoPedeNovaTentativa() {
    // With no server saved, the worker reports success without making any request.
    assertEquals(Result.success(), conferir(null, "segredo"))
    // The wrong token gets a 401 from the server, and the worker's non-200 path turns that into
    // retry.
    assertEquals(Result.retry(), conferir(servidor.endereco, "outro"))
    assertEquals(0, avisos.allNotifications.size)
  }
}
