/*
 * Stand-in for the Nexo server, which can't be had here: a JDK HttpServer on loopback. It is
 * started with a port (0 picks a free one), a bearer token and a JSON file of tasks
 * [{conversa, estado, tarefa, texto}]. GET /nuvem/api/avisos answers the tasks from that file;
 * POST /nuvem/api/enviar keeps and prints the {texto, conversa} it got. A wrong bearer gets 401.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

import org.json.JSONArray
import org.json.JSONObject

class ServidorNexo(porta: Int, private val bearer: String, private val tarefas: File) {
  private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0)
  val recebidas = mutableListOf<JSONObject>()
  val endereco get() = "http://127.0.0.1:${http.address.port}"

  init {
    http.createContext("/nuvem/api/avisos") { t ->
      if (autorizado(t, "GET")) responder(t, 200, JSONArray(tarefas.readText()).toString())
    }
    http.createContext("/nuvem/api/enviar") { t ->
      if (autorizado(t, "POST")) {
        val pedido = JSONObject(t.requestBody.bufferedReader().readText())
        val recebida = JSONObject().put("texto", pedido.getString("texto")).put("conversa", pedido.getString("conversa"))
        synchronized(recebidas) { recebidas.add(recebida) }
        println("servidor recebeu $recebida")
        responder(t, 200, "{}")
      }
    }
    http.start()
  }

  private fun autorizado(t: HttpExchange, metodo: String): Boolean = when {
    t.requestMethod != metodo -> { responder(t, 405, "{}"); false }
    t.requestHeaders.getFirst("authorization") != "Bearer $bearer" -> { responder(t, 401, "{}"); false }
    else -> true
  }

  private fun responder(t: HttpExchange, status: Int, corpo: String) {
    val bytes = corpo.toByteArray()
    t.responseHeaders.add("content-type", "application/json")
    t.sendResponseHeaders(status, bytes.size.toLong())
    t.responseBody.use { it.write(bytes) }
  }

  fun parar() = http.stop(0)
}
