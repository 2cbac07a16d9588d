/*
 * Value that names the process a task belongs to; in both API branches, equality compares
 * processName.
 */
package com.ralrario.foundation.launch

import android.os.Build
import android.text.TextUtils

class InitProcess(val processName: String) {

    companion object {
        /**
         * NlTaskManager tests this exact instance by identity, so another InitProcess named
         * "allProcess" is not treated as any-process.
         */
        var AnyProcess = InitProcess("allProcess")
        const val EXCEPT_MAIN_PROCESS = "exceptMainProcess"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InitProcess) {
            return false
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            processName == other.processName
        } else TextUtils.equals(processName, other.processName)
    }

    override fun toString(): String {
        return "InitProcess{" +
                "processName='" + processName + '\'' +
                '}'
    }


}
