/*
 * Connects the Umeng SDK to the ComponentMonitor lifecycle. applicationInit turns on SDK logging
 * and pre-initializes with the package-level appkey and the channel; init then completes
 * initialization for a phone device.
 */
package com.ralrario.monitor.umeng

import android.content.Context
import android.util.Log
import com.ralrario.component.ComponentMonitor
import com.umeng.commonsdk.UMConfigure

class UmengComponentMonitorAdapter: ComponentMonitor {
    override fun applicationInit(context: Context, channel: String, onClick: () -> Unit) {
        Log.d("Dragon_UMLog", "UmengComponentMonitorAdapter,applicationInit：" + channel);
        UMConfigure.setLogEnabled(true) // 允许输出日志
        UMConfigure.preInit(context, appkey, channel)
    }
    override fun init(context: Context, channel: String, onClick: () -> Unit) {
        Log.d("Dragon_UMLog", "UmengComponentMonitorAdapter,init：" + channel);
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
