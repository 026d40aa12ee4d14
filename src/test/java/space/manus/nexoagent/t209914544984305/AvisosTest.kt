/*
 * Tests Avisos.mostrar and Avisos.titulos on their own, with no server and no worker. The first
 * test checks the posted notice's channel, title, shortcut, messaging-style message, reply action
 * and tap intent. It then reposts with eu and checks that the action is gone. The second test
 * saves the name only midway, so the order of its assertions matters.
 */
package space.manus.nexoagent.t209914544984305

import android.Manifest
import android.app.Notification
import android.app.NotificationManager

import androidx.core.app.NotificationCompat

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvisosTest {
  private val app = RuntimeEnvironment.getApplication()

  @Test
  fun mostrarPostaAConversaComOBotaoResponderSoSemEu() {
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    Avisos.prefs(app).edit().putString("nome", "Nexo").commit()
    val nm = app.getSystemService(NotificationManager::class.java)!!
    Avisos.mostrar(app, 7, "c1", "Nexo: ✅ Terminei sua tarefa", "Relatório")
    val n = shadowOf(nm).getNotification(7)
    assertEquals(Avisos.CANAL, nm.getNotificationChannel(n.channelId).id)
    // The notification's title is the saved name, not the title passed to mostrar.
    assertEquals("Nexo", n.extras.getCharSequence(Notification.EXTRA_TITLE))
    assertEquals(Avisos.ATALHO, n.shortcutId)
    val mensagem = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)!!.messages.single()
    // The single message joins the title, without its "Nexo: " prefix, and the text with a
    // newline. Its sender is the saved name.
    assertEquals(listOf("✅ Terminei sua tarefa\nRelatório", "Nexo"), listOf(mensagem.text, mensagem.person!!.name))
    // The single action carries one RemoteInput keyed by Avisos.RESPOSTA, the key that
    // Responder.kt fills.
    assertEquals(Avisos.RESPOSTA, n.actions.single().remoteInputs.single().resultKey)
    assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    // Same id 7, so this replaces the notice. With eu set, it is posted without actions.
    Avisos.mostrar(app, 7, "c1", "", "Recebi!", eu = "Pode mandar")
    assertNull(shadowOf(nm).getNotification(7).actions)
  }

  @Test
  fun titulosDosTresEstadosComESemNome() {
    // No name is saved yet in this test, so the title has no prefix. The text joins task and text
    // with " — ".
    assertEquals(Pair("🖐 Preciso da sua aprovação", "Relatório — Posso?"), Avisos.titulos(app, "aprovacao", "Relatório", "Posso?"))
    Avisos.prefs(app).edit().putString("nome", "Nexo").commit()
    // With a saved name, the title gets the "Nexo: " prefix. An empty texto leaves the text as
    // just the task name.
    assertEquals(Pair("Nexo: ✅ Terminei sua tarefa", "Relatório"), Avisos.titulos(app, "concluido", "Relatório", ""))
    assertEquals(Pair("Nexo: ⚠️ Não consegui terminar", "Relatório"), Avisos.titulos(app, "erro", "Relatório", ""))
  }
}
