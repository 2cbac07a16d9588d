/*
 * Runnable startup task that reports its priority, target process, thread and readiness; by
 * default it runs on the main thread and is ready.
 */
package com.ralrario.foundation.launch

interface ITask : Runnable {

    fun getPriority(): Int

    fun getInitProcess(): InitProcess?

    fun getInitThread(): InitThread? { return InitThread.MAIN_THREAD }

    fun isReady(): Boolean { return true }

}
