package space.manus.nexoagent.t209914544984305

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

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
  private val servidor = ServidorNexo(0, "segredo", File("stubs/tarefas.json"))
  private val avisos = shadowOf(app.getSystemService(NotificationManager::class.java))

  @After
  fun parar() = servidor.parar()

  /** Posts the notice, types texto into its "Responder" action and waits until it is reposted. */
  private fun responder(bearer: String, texto: String): Notification {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    Avisos.prefs(app).edit().putString("servidor", servidor.endereco).putString("bearer", bearer).commit()
    Avisos.mostrar(app, 7, "c1", "🖐 Preciso da sua aprovação", "Relatório")
    val acao = NotificationCompat.getAction(avisos.getNotification(7), 0)!!
    val resposta = Intent()
    RemoteInput.addResultsToIntent(acao.remoteInputs!!, resposta, Bundle().apply { putCharSequence(Avisos.RESPOSTA, texto) })
    acao.actionIntent!!.send(app, 0, resposta)
    shadowOf(Looper.getMainLooper()).idle()
    for (i in 1..100) if (avisos.getNotification(7).actions == null) break else Thread.sleep(50)
    return avisos.getNotification(7)
  }

  private fun mensagens(n: Notification) =
    NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)!!.messages.map { it.text.toString() }

  @Test
  fun aRespostaChegaAoServidorEORefazOAviso() {
    val n = responder("segredo", " Pode mandar ")
    assertEquals("""[{"texto":"Pode mandar","conversa":"c1"}]""", servidor.recebidas.toString())
    assertEquals(listOf("Pode mandar", "Recebi! Já estou cuidando disso. Te aviso quando terminar."), mensagens(n))
  }

  @Test
  fun tokenErradoAvisaDaFalhaERespostaEmBrancoNaoMudaOAviso() {
    assertEquals("Não consegui enviar agora. Abra o app e tente de novo.", mensagens(responder("outro", "Pode mandar"))[1])
    assertEquals(listOf("🖐 Preciso da sua aprovação\nRelatório"), mensagens(responder("segredo", "  ")))
    assertEquals(0, servidor.recebidas.size)
  }
}
