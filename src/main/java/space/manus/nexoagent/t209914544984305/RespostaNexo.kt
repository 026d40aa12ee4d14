/*
 * Handles the inline reply from the notification. It reads the typed text and keeps the broadcast
 * alive with goAsync. On a separate thread it POSTs the text and conversation id to the stored
 * server with the stored bearer token. It then reposts the same notification showing the reply and
 * the outcome, and only after that calls finish.
 */
package space.manus.nexoagent.t209914544984305

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONObject

/**
 * "Responder" direto no aviso: o texto digitado é postado na MESMA conversa
 * (servidor + /nuvem/api/enviar) numa thread própria, e o aviso é refeito no
 * mesmo id com a resposta do usuário e o resultado do envio.
 */
class RespostaNexo : BroadcastReceiver() {
  override fun onReceive(c: Context, intent: Intent) {
    val texto = RemoteInput.getResultsFromIntent(intent)?.getCharSequence(Avisos.RESPOSTA)?.toString()?.trim().orEmpty()
    // A blank or missing reply returns at once, leaving the notification unchanged.
    if (texto.isEmpty()) return
    val conversa = intent.getStringExtra("conversa").orEmpty()
    // id identifies which notification to replace, and 0 is used if the extra is absent.
    val id = intent.getIntExtra("id", 0)
    // goAsync lets work continue after onReceive returns. The PendingResult must be finished once
    // the thread is done.
    val pending = goAsync()                         // segura o receiver enquanto a thread faz o POST
    Thread { enviarResposta(c, id, conversa, texto, pending) }.start()
  }

  companion object {
    private fun enviarResposta(c: Context, id: Int, conversa: String, texto: String, pending: PendingResult) {
      val certo = try {
        val p = Avisos.prefs(c)
        val servidor = p.getString("servidor", null)
        val bearer = p.getString("bearer", null)
        // Without a saved server or token, no request is made and the reply counts as a failure.
        if (servidor == null || bearer == null) false
        else (URL("${servidor.trimEnd('/')}/nuvem/api/enviar").openConnection() as HttpURLConnection).run {
          requestMethod = "POST"
          connectTimeout = 15000
          readTimeout = 20000
          doOutput = true
          setRequestProperty("authorization", "Bearer $bearer")
          setRequestProperty("content-type", "application/json")
          try {
            outputStream.use { it.write(JSONObject().put("texto", texto).put("conversa", conversa).toString().toByteArray()) }
            // Only status 200 counts as delivered; any other code is reported as failure.
            responseCode == HttpURLConnection.HTTP_OK
          } finally {
            disconnect()
          }
        }
      } catch (e: Exception) {
        false
      }
      // An empty title makes the body just the status line. Passing eu shows the user's text above
      // it and omits the reply button.
      Avisos.mostrar(
        c, id, conversa, "",
        if (certo) "Recebi! Já estou cuidando disso. Te aviso quando terminar."
        else "Não consegui enviar agora. Abra o app e tente de novo.",
        eu = texto,
      )
      pending.finish()
    }
  }
}
