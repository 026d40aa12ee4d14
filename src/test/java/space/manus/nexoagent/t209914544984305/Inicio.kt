// The start (`mvn -q test -Dtest=Inicio`): app, activity, module, check and one reply, on the server stand-in.
package space.manus.nexoagent.t209914544984305

import android.Manifest
import android.app.NotificationManager

import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper

import com.facebook.react.runtime.BridgelessReactContext
import com.facebook.react.runtime.ReactHostImpl

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.ServidorNexo

@RunWith(RobolectricTestRunner::class)
class Inicio {
  @Test
  fun iniciar() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    // The activity starts from the package's launch intent, so the manifest's launcher entry is
    // what brings up MainActivity. setup() takes it through create, start and resume.
    val tela = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    println("iniciou ${app.javaClass.name} com ${tela.javaClass.name} e ${app.reactHost}")
    val servidor = ServidorNexo(0, "segredo", File("stubs/tarefas.json"))
    shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // The test WorkManager is set up before configurar, so the periodic work is enqueued where the
    // test driver can reach it.
    WorkManagerTestInitHelper.initializeTestWorkManager(app)
    AvisoNexoPackage().createNativeModules(BridgelessReactContext(app, app.reactHost as ReactHostImpl))
      .map { it as AvisoNexoModule }.single().configurar(servidor.endereco, "segredo", "Nexo", "")
    val trabalho = WorkManager.getInstance(app).getWorkInfosForUniqueWork("avisos-assistente").get().single().id
    // Marking constraints and the period delay as met makes the test driver run AvisoWorker now.
    // Its notices are therefore posted before the next lines read them.
    WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(trabalho); setPeriodDelayMet(trabalho) }
    // This is the id of the notice expected for conversation c1 in state aprovacao.
    val id = Avisos.idDe("c1", "aprovacao")
    println("aviso: " + mensagens(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)))
    // responder sends the reply through the notice's action and returns the notice as reposted.
    println("depois da resposta: " + mensagens(responder(app, id, "Pode mandar")))
    servidor.parar()
  }
}
