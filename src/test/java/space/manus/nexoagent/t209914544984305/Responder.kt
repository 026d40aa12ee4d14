/*
 * Helpers shared by the tests. responder puts texto under Avisos.RESPOSTA on the notice's first
 * action and sends its PendingIntent. It then waits for the repost without actions. mensagens
 * lists the message texts of a messaging-style notice, in order.
 */
package space.manus.nexoagent.t209914544984305

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

import org.robolectric.Shadows.shadowOf

/** Replies texto through the action of notice id and waits for its repost. */
fun responder(c: Context, id: Int, texto: String): Notification {
  val avisos = shadowOf(c.getSystemService(NotificationManager::class.java))
  val acao = NotificationCompat.getAction(avisos.getNotification(id), 0)!!
  val resposta = Intent()
  // This puts texto into the intent as the action's remote input result, which is where the
  // receiving side reads it.
  RemoteInput.addResultsToIntent(acao.remoteInputs!!, resposta, Bundle().apply { putCharSequence(Avisos.RESPOSTA, texto) })
  acao.actionIntent!!.send(c, 0, resposta)
  // idle delivers what is queued on the main looper. The polling below covers a repost that
  // arrives after that.
  shadowOf(Looper.getMainLooper()).idle()
  // The loop polls up to 100 times at 50 ms, about 5 s. If the actions never go away, as with a
  // blank reply, it returns the unchanged notice after that wait.
  for (i in 1..100) if (avisos.getNotification(id).actions == null) break else Thread.sleep(50)
  return avisos.getNotification(id)
}

/**
 * The !! fails if the notice has no messaging style.
 */
fun mensagens(n: Notification) =
  NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n)!!.messages.map { it.text.toString() }
