/*
 * Application base that tracks activities for the whole process. Creation and destruction update
 * the ActivityManage stack, while start and stop move a counter that decides isBackground. A debug
 * flag is stored alongside. Both the counter and the flag live in the companion object, so they
 * are shared process-wide.
 */
package com.ralrario.foundation.application

import android.app.Application
import android.app.Activity
import android.os.Bundle

open class BaseApplication : Application() {

    @JvmField
    val TAG: String = javaClass.simpleName

    override fun onCreate() {
        super.onCreate()
        registerLifecycleCallbacks(this)
    }

    private fun registerLifecycleCallbacks(application: BaseApplication) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                //添加activity
                ActivityManage.addActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                // Example: A starts (1), B starts (2), A stops (1). isBackground becomes true only
                // when the count returns to 0.
                startedActivityCount++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                ActivityManage.removeActivity(activity)
            }
        })

    }

    /**
     * 设置是否为调试模式
     */
    fun setsDebug(isDebug: Boolean) {
        isDebugModel = isDebug
    }

    fun issDebug(): Boolean {
        return isDebugModel
    }

    /**
     * 判断是否处于后台（没有已启动的Activity）
     */
    val isBackground: Boolean
        get() = startedActivityCount == 0

    companion object {
        private var startedActivityCount: Int = 0
        private var isDebugModel = false
    }
}
