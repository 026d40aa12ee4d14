/*
 * The periodic check scheduled by Avisos.agendar. It asks the stored server, with the stored bearer
 * token, which tasks need approval, finished or failed, and posts one conversation notice for each.
 */
package space.manus.nexoagent.t209914544984305

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray

class AvisoWorker(c: Context, params: WorkerParameters) : Worker(c, params) {
  override fun doWork(): Result {
    val c = applicationContext
    val p = Avisos.prefs(c)
    val servidor = p.getString("servidor", null)
    val bearer = p.getString("bearer", null)
    // Without a saved server or token there is nobody to ask, and no request is made.
    if (servidor == null || bearer == null) return Result.success()
    return try {
      val avisos = (URL("${servidor.trimEnd('/')}/nuvem/api/avisos").openConnection() as HttpURLConnection).run {
        connectTimeout = 15000
        readTimeout = 20000
        setRequestProperty("authorization", "Bearer $bearer")
        try {
          if (responseCode == HttpURLConnection.HTTP_OK) inputStream.bufferedReader().use { it.readText() } else null
        } finally {
          disconnect()
        }
      } ?: return Result.retry()
      val lista = JSONArray(avisos)
      for (i in 0 until lista.length()) {
        val a = lista.getJSONObject(i)
        val conversa = a.optString("conversa")
        val estado = a.optString("estado")
        val (titulo, texto) = Avisos.titulos(c, estado, a.optString("tarefa"), a.optString("texto"))
        Avisos.mostrar(c, Avisos.idDe(conversa, estado), conversa, titulo, texto)
      }
      Result.success()
    } catch (e: Exception) {
      Result.retry()
    }
  }
}
