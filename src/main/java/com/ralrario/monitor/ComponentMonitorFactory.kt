/*
 * Chooses a ComponentMonitor adapter by channel and loads it by class name through reflection, so
 * neither adapter is referenced directly. The first instance built is cached and returned on every
 * later call until clearCache resets it. Load or construction failures are rethrown as
 * IllegalStateException.
 */
package com.ralrario.monitor

import android.util.Log
import com.ralrario.component.ComponentMonitor

object ComponentMonitorFactory {
    private const val TAG = "ComponentMonitorFactory"

    // 实现类名常量
    private const val UMENG_CLASS_NAME =
        "com.ralrario.monitor.umeng.UmengComponentMonitorAdapter"
    private const val FIREBASE_CLASS_NAME =
        "com.ralrario.monitor.firebase.FirebaseComponentMonitorAdapter"

    /**
     * Reused on later calls regardless of the channel they pass.
     */
    private var cachedMonitor: ComponentMonitor? = null

    /**
     * 获取组件监控实例
     */
    @JvmStatic
    fun getComponentMonitor(channel: String): ComponentMonitor {
        if (cachedMonitor == null) {
            cachedMonitor = createComponentMonitor(channel)
        }
        return cachedMonitor!!
    }

    /**
     * 根据渠道创建组件监控器
     */
    private fun createComponentMonitor(channel: String): ComponentMonitor {
        // Only the exact string "googlemarket" selects Firebase; any other channel, including an
        // empty one, gets Umeng.
        val className = when (channel) {
            "googlemarket" -> FIREBASE_CLASS_NAME

            else -> UMENG_CLASS_NAME
        }

        return try {
            val clazz = Class.forName(className)
            val constructor = clazz.getDeclaredConstructor()
            // Needs a no-argument constructor; a class that is not a ComponentMonitor fails this
            // cast and lands in the generic catch.
            return constructor.newInstance() as ComponentMonitor
        } catch (e: ClassNotFoundException) {
            Log.e(TAG, "ComponentMonitor class not found: $className", e)
            throw IllegalStateException(
                "ComponentMonitor implementation not found for channel: $channel", e
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to create ComponentMonitor instance", e)
            throw IllegalStateException(
                "Failed to create ComponentMonitor for channel: $channel", e
            )
        }
    }

    /**
     * 清除缓存
     */
    @JvmStatic
    fun clearCache() {
        cachedMonitor = null
    }
}
