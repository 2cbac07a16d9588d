/*
 * Lists the two threads a startup task can run on.
 */
package com.ralrario.foundation.launch

/**
 * 任务执行所在的线程
 */
enum class InitThread(val value: String) {
    MAIN_THREAD("主线程"),
    SUB_THREAD("子线程")
}
