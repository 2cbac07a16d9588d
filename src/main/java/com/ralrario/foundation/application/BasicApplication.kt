/*
 * On creation, this Application base stores itself as a static context and runs a subclass hook.
 * It then builds each class listed in ApplicationCommon.applicationPaths by reflection and lets
 * those implementing IComponentApplication initialise themselves and add startup tasks to
 * NlTaskManager, which is started last.
 */
package com.ralrario.foundation.application

import android.app.Application
import android.content.Context

import com.ralrario.foundation.common.ApplicationCommon
import com.ralrario.foundation.launch.NlTaskManager

abstract class BasicApplication : BaseApplication(), IComponentApplication {

    override fun onCreate() {
        super.onCreate()
        mContext = this
        initApplication()
        // Components load after initApplication, and all their tasks are added before start()
        // runs.
        initDependence(this)
        NlTaskManager.getInstance().start()
    }

    private fun initDependence(application: Application) {
        val paths = ApplicationCommon.applicationPaths
        for (path in paths) {
            try {
                // newInstance needs a no-argument constructor. Any failure is printed and the loop
                // moves on to the next path. Classes not implementing the interface are created
                // and then dropped.
                val component = Class.forName(path).newInstance()
                if (component is IComponentApplication) {
                    component.initComponent(application)
                    NlTaskManager.getInstance().addTasks(component.initTasks)
                }
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    open fun initApplication() {

    }

    companion object {
        @JvmStatic
        lateinit var mContext: Context
    }

}
