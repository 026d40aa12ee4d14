/*
 * Builds and posts conversation-style notifications about the assistant's tasks, and schedules or
 * cancels the periodic background check. The stored name and avatar feed pessoa, which both the
 * dynamic conversation shortcut published by atalho and the MessagingStyle in mostrar use. The
 * notification points back to that shortcut through ATALHO. Its reply action broadcasts to
 * RespostaNexo, which calls mostrar again with the same id and eu set. That replaces the notice
 * with a version that has no reply button. agendar and cancelar must share the same unique work
 * name.
 */
package space.manus.nexoagent.t209914544984305

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import androidx.core.content.LocusIdCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import java.util.concurrent.TimeUnit

/**
 * Avisos do celular: quando o agente pede aprovação, termina ou trava uma
 * tarefa, o Nexo mostra uma notificação em estilo conversa. Funciona com o app
 * FECHADO — quem confere é o AvisoWorker (a cada ~15min). Tocar no aviso abre
 * o próprio Nexo.
 */
object Avisos {
  /**
   * Channel id. mostrar creates the channel only when it is absent, so changing the name or
   * importance below does not alter a channel that already exists on a device.
   */
  const val CANAL = "tarefas-assistente-v2"
  const val PREFS = "aviso_nexo"            // junto com avatar/nome/servidor/bearer
  const val ATALHO = "conversa-avatar"      // id do atalho de conversa usado pelo aviso
  const val RESPOSTA = "resposta"           // chave do texto digitado no aviso

  /**
   * The same conversation in the same state always yields the same id, so a repeated notice
   * replaces the earlier one. The same conversation in another state, for example "erro" after
   * approval, gets a separate notification.
   */
  fun idDe(conversa: String, estado: String) = "$conversa|$estado".hashCode()

  fun prefs(c: Context): SharedPreferences = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

  /** Nome do assistente salvo nas preferências; sem nome, "Central Agentes". */
  fun nome(c: Context): String =
    prefs(c).getString("nome", "").orEmpty().ifEmpty { "Central Agentes" }

  private fun avatar(c: Context): Bitmap? =
    prefs(c).getString("avatar", null)
      ?.let { try { BitmapFactory.decodeFile(it.removePrefix("file://")) } catch (e: Exception) { null } }

  /**
   * Any state other than "concluido" or "erro" is treated as an approval request. With name
   * "Nexo", estado "erro", tarefa "Relatório" and texto "", the result is ("Nexo: ⚠️ Não consegui
   * terminar", "Relatório"). The prefix uses the raw stored name, so it is omitted when no name is
   * saved.
   */
  fun titulos(c: Context, estado: String, tarefa: String, texto: String): Pair<String, String> {
    val corpo = if (texto.isNotEmpty()) "$tarefa — $texto" else tarefa
    val prefixo = prefs(c).getString("nome", "").orEmpty().let { if (it.isNotEmpty()) "$it: " else "" }
    return when (estado) {
      "concluido" -> Pair("${prefixo}✅ Terminei sua tarefa", corpo)
      "erro" -> Pair("${prefixo}⚠️ Não consegui terminar", corpo)
      else -> Pair("${prefixo}🖐 Preciso da sua aprovação", corpo)
    }
  }

  /** Pessoa do assistente — partilhada pelo atalho de conversa e pelo MessagingStyle. */
  fun pessoa(c: Context): Person {
    val nome = nome(c)
    val avatar = avatar(c)
    // Without a decodable avatar, the launcher icon stands in, so the Person always has an icon.
    val icon = if (avatar != null) IconCompat.createWithBitmap(avatar)
               else IconCompat.createWithResource(c, R.mipmap.ic_launcher)
    return Person.Builder().setName(nome).setIcon(icon).setKey("avatar").setImportant(true).build()
  }

  /** Publica o atalho de conversa que o aviso referencia pelo shortcutId. */
  private fun atalho(c: Context, p: Person) {
    try {
      // If the package has no launch intent, nothing is published. The notification still names
      // ATALHO as its shortcut.
      val abrir = c.packageManager.getLaunchIntentForPackage(c.packageName) ?: return
      abrir.action = Intent.ACTION_VIEW
      val foto = avatar(c)
      val icon = if (foto != null) IconCompat.createWithBitmap(foto)
                 else IconCompat.createWithResource(c, R.mipmap.ic_launcher)
      // The shortcut is long-lived, in the conversation category, tied to the same Person, and
      // uses the same locus id as the notification. Together these let the notice be linked to
      // this conversation shortcut.
      val info = ShortcutInfoCompat.Builder(c, ATALHO)
        .setLongLived(true)
        .setShortLabel(nome(c))
        .setLongLabel(nome(c))
        .setPerson(p)
        .setIntent(abrir)
        .setLocusId(LocusIdCompat(ATALHO))
        .setCategories(setOf("android.shortcut.conversation"))
        .setIcon(icon)
        .build()
      // pushDynamicShortcut's boolean result is only logged. Any exception is caught, so a
      // shortcut failure never stops mostrar from posting.
      Log.i("AvisoNexo", "atalho de conversa publicado=${ShortcutManagerCompat.pushDynamicShortcut(c, info)} foto=${foto != null}")
    } catch (e: Exception) {
      Log.w("AvisoNexo", "atalho de conversa falhou: $e")
    }
  }

  /** Agenda o AvisoWorker a cada 15min, só com rede; mantém o agendamento já existente. */
  fun agendar(c: Context) {
    // Fifteen minutes is WorkManager's minimum periodic interval. The network constraint defers
    // runs while offline.
    val pedido = PeriodicWorkRequestBuilder<AvisoWorker>(15, TimeUnit.MINUTES)
      .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
      .build()
    // With KEEP, calling agendar again while work is already scheduled neither replaces it nor
    // restarts its period.
    WorkManager.getInstance(c).enqueueUniquePeriodicWork("avisos-assistente", ExistingPeriodicWorkPolicy.KEEP, pedido)
  }

  /**
   * eu is non-null only when the notice is rebuilt after an inline reply. It adds the user's
   * message and suppresses the reply button.
   */
  fun mostrar(c: Context, id: Int, conversa: String, titulo: String, texto: String, eu: String? = null) {
    // On API 33+ without notification permission, the method returns silently with nothing posted
    // and no shortcut published.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(c, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) return
    val nm = c.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CANAL) == null) {
      nm.createNotificationChannel(NotificationChannel(CANAL, "Tarefas do assistente", NotificationManager.IMPORTANCE_HIGH).apply {
        description = "Aprovação, conclusão ou erro"
      })
    }
    val assistente = pessoa(c)
    // The shortcut is pushed before notify, so the shortcut id set below already refers to a
    // published shortcut.
    atalho(c, assistente)
    // Título sem o "Nome: " repetido, seguido do texto; partes vazias ficam de fora.
    val corpo = listOf(titulo.removePrefix(nome(c) + ": ").trim(), texto).filter { it.isNotEmpty() }.joinToString("\n")
    // Messages added with a null sender are attributed to this style's user, so the user's reply
    // shows as "Você".
    val voce = Person.Builder().setName("Você").setKey("usuario").setImportant(false).build()
    val ms = NotificationCompat.MessagingStyle(voce).setGroupConversation(false)
    // O que o usuário respondeu pelo aviso entra 1ms antes, para ficar acima da mensagem do assistente.
    if (eu != null) ms.addMessage(eu, System.currentTimeMillis() - 1, null as Person?)
    ms.addMessage(corpo, System.currentTimeMillis(), assistente)
    val n = NotificationCompat.Builder(c, CANAL)
      .setSmallIcon(R.drawable.ic_notificacao)
      .setColor(0xFF1F8F5F.toInt())
      .setContentTitle(nome(c))
      .setContentText(corpo)
      .setStyle(ms)
      .setShortcutId(ATALHO)
      .setLocusId(LocusIdCompat(ATALHO))
      .setPriority(NotificationCompat.PRIORITY_HIGH)
      .setCategory(NotificationCompat.CATEGORY_MESSAGE)
      .setAutoCancel(true)
    // The notification id doubles as the request code, keeping each notification's PendingIntent
    // distinct. FLAG_UPDATE_CURRENT refreshes one that already exists.
    c.packageManager.getLaunchIntentForPackage(c.packageName)?.let {
      it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
      n.setContentIntent(PendingIntent.getActivity(c, id, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
    }
    avatar(c)?.let { n.setLargeIcon(it) }
    // Botão "Responder" só no aviso original; o aviso refeito após uma resposta não tem.
    if (conversa.isNotEmpty() && eu == null) {
      val entrada = RemoteInput.Builder(RESPOSTA).setLabel("Responder para ${nome(c)}").build()
      val intent = Intent(c, RespostaNexo::class.java).putExtra("conversa", conversa).putExtra("id", id)
      // The reply PendingIntent must be mutable so the system can attach the typed text. From API
      // 31 mutability has to be declared explicitly.
      val mutavel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
      // Reusing id as the request code keeps each notification's conversa and id extras separate,
      // and RespostaNexo gets back the id it needs to replace this exact notice.
      val envio = PendingIntent.getBroadcast(c, id, intent, mutavel or PendingIntent.FLAG_UPDATE_CURRENT)
      val responder = NotificationCompat.Action.Builder(R.mipmap.ic_launcher_monochrome, "Responder", envio)
        .addRemoteInput(entrada)
        .setAllowGeneratedReplies(true)
        .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
        .setShowsUserInterface(false)
        .build()
      n.addAction(responder)
    }
    // Posting with an id already shown replaces that notification rather than adding another.
    nm.notify(id, n.build())
  }

  fun cancelar(c: Context) {
    // Must match the unique name used in agendar, or the scheduled work keeps running.
    WorkManager.getInstance(c).cancelUniqueWork("avisos-assistente")
  }
}
