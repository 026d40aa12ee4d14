/*
 * Replies from a posted notice to a local ServidorNexo, then checks what the server kept and how
 * the notice is redrawn. The private responder saves server and token and posts notice 7 for c1.
 * It then calls the shared responder in Responder.kt and returns the message texts.
 */
package space.manus.nexoagent.t209914544984305

import android.Manifest

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.ServidorNexo

@RunWith(RobolectricTestRunner::class)
class RespostaNexoTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * JUnit builds a new instance for each test, so each test gets a fresh server and an empty
   * recebidas.
   */
  private val servidor = ServidorNexo(0, "segredo", File("stubs/tarefas.json"))

  @After
  fun parar() = servidor.parar()

  private fun responder(bearer: String, texto: String): List<String> {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    Avisos.prefs(app).edit().putString("servidor", servidor.endereco).putString("bearer", bearer).commit()
    Avisos.mostrar(app, 7, "c1", "🖐 Preciso da sua aprovação", "Relatório")
    // The three-argument call resolves to the top-level responder in Responder.kt, not to this
    // private two-argument one.
    return mensagens(responder(app, 7, texto))
  }

  @Test
  fun aRespostaChegaAoServidorEORefazOAviso() {
    // The surrounding spaces are trimmed before sending, so the server keeps "Pode mandar".
    val n = responder("segredo", " Pode mandar ")
    assertEquals("""[{"texto":"Pode mandar","conversa":"c1"}]""", servidor.recebidas.toString())
    // The reposted notice shows the reply first, then the acknowledgement.
    assertEquals(listOf("Pode mandar", "Recebi! Já estou cuidando disso. Te aviso quando terminar."), n)
  }

  @Test
  fun tokenErradoAvisaDaFalhaERespostaEmBrancoNaoMudaOAviso() {
    // The wrong token gets a 401, and the second message of the reposted notice is the failure
    // text.
    assertEquals("Não consegui enviar agora. Abra o app e tente de novo.", responder("outro", "Pode mandar")[1])
    // A blank reply leaves only the original message. responder then waits its full 5 s of
    // polling.
    assertEquals(listOf("🖐 Preciso da sua aprovação\nRelatório"), responder("segredo", "  "))
    // Neither reply reached the server: the first was refused with 401, and the blank one was not
    // received.
    assertEquals(0, servidor.recebidas.size)
  }
}
