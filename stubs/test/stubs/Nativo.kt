/*
 * Stand-in for React Native's native engine, which cannot load on the JVM: Robolectric shadows,
 * named in robolectric.properties, in which loading a library does nothing the native halves of
 * objects are empty, and each other native method of a shadowed class returns its type's default.
 */
package stubs

import android.content.Context

import com.facebook.jni.HybridData
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.soloader.ExternalSoMapping

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
class ShadowSoLoader {
  companion object {
    @JvmStatic @Implementation
    fun init(context: Context, mapping: ExternalSoMapping) {
      // Feature flags are kept by React Native's own JVM store instead of the native one.
      ReactNativeFeatureFlagsForTests.setUp()
    }

    @JvmStatic @Implementation
    fun loadLibrary(name: String) = true
  }
}

@Implements(className = "com.facebook.soloader.nativeloader.NativeLoader", isInAndroidSdk = false)
class ShadowNativeLoader {
  companion object {
    @JvmStatic @Implementation
    fun loadLibrary(name: String, flags: Int) = true
  }
}

@Implements(className = "com.facebook.react.runtime.hermes.HermesInstance", isInAndroidSdk = false)
class ShadowHermesInstance {
  companion object {
    @JvmStatic @Implementation
    fun initHybrid(allocInOldGenBeforeTTI: Boolean) = HybridData()
  }
}

@Implements(className = "com.facebook.react.fabric.ComponentFactory", isInAndroidSdk = false)
class ShadowComponentFactory {
  companion object {
    @JvmStatic @Implementation
    fun initHybrid() = HybridData()
  }
}

@Implements(className = "com.facebook.react.defaults.DefaultComponentsRegistry", isInAndroidSdk = false)
class ShadowComponentsRegistry

@Implements(className = "com.facebook.react.fabric.SurfaceHandlerBinding", isInAndroidSdk = false)
class ShadowSurfaceHandler

@Implements(className = "com.facebook.react.devsupport.InspectorFlags", isInAndroidSdk = false)
class ShadowInspectorFlags
