/*
 * Chainable contract: add tasks singly or in lists, then start them.
 */
package com.ralrario.foundation.launch

interface ITaskManager<T : ITask> {

    fun addTask(task: T?): ITaskManager<T>

    fun <K : T> addTasks(tasks: List<K>?): ITaskManager<T>

    fun start()

}
