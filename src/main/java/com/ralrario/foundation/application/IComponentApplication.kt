/*
 * Contract for reflectively created modules: receive the Application, supply startup tasks.
 */
package com.ralrario.foundation.application

import android.app.Application

import com.ralrario.foundation.launch.BaseTask

interface IComponentApplication {
    val initTasks: List<BaseTask>?
    fun initComponent(application: Application)
}
