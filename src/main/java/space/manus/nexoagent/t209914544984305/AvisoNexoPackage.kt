/*
 * Registers the AvisoNexo native module, through which the app's JavaScript sets up the notices.
 */
package space.manus.nexoagent.t209914544984305

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager

class AvisoNexoPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(AvisoNexoModule(reactContext))

  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

/**
 * Chamado pelo JavaScript: guarda servidor, token, nome e avatar (caminho file://) nas
 * preferências que Avisos e RespostaNexo leem, e liga ou desliga a conferência periódica.
 */
class AvisoNexoModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName() = "AvisoNexo"

  @ReactMethod
  fun configurar(servidor: String, bearer: String, nome: String, avatar: String) {
    Avisos.prefs(reactApplicationContext).edit()
      .putString("servidor", servidor)
      .putString("bearer", bearer)
      .putString("nome", nome)
      .putString("avatar", avatar)
      .apply()
    Avisos.agendar(reactApplicationContext)
  }

  @ReactMethod
  fun cancelar() = Avisos.cancelar(reactApplicationContext)
}
