/*
 * Declares two setup entry points, each taking a context, channel and optional click callback.
 */
package com.ralrario.component

import android.content.Context

interface ComponentMonitor {
    fun applicationInit(context: Context, channel: String, onClick: () -> Unit = {})
    fun init(context: Context, channel: String, onClick: () -> Unit = {})
}
