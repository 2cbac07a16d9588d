/*
 * Base startup task: when ready, it runs the subclass's call, logs the result reported through its
 * callback, then marks itself finished and logs the elapsed milliseconds.
 */
package com.ralrario.foundation.launch

import android.content.Context
import android.util.Log
import com.ralrario.foundation.application.BasicApplication
import com.ralrario.foundation.utils.otherwise
import com.ralrario.foundation.utils.yes

abstract class BaseTask : ITask {

    @Volatile
    protected var isFinish = false
    protected var TAG: String = javaClass.simpleName//用于打印TAG,会根据继承的子类子动修改
    /**
     * Read from BasicApplication when the task is constructed, so that context must be set before
     * any task is created.
     */
    var mContext = BasicApplication.mContext


    abstract fun call(over: (tag: String, initName: String, message: String) -> Unit)

    override fun getPriority(): Int { return 0}

    override fun getInitProcess(): InitProcess { return InitProcess(mContext.packageName ?: "")}

    override fun run() {

        // Timing covers only the synchronous part of call; for example, a start of 1000 and an end
        // of 1250 logs 250.
        if (isReady()) {
            val startTime = System.currentTimeMillis()
            call { tag: String, initName: String, errorMsg: String ->
                Log.e(tag, errorMsg.isEmpty().yes { "初始化成功 $initName" }.otherwise { "初始化失败 $initName：$errorMsg" })
            }
            isFinish = true
            val endTime = System.currentTimeMillis()
            Log.d("BaseTask_$TAG", Thread.currentThread().name + "  完成=> " + TAG + " 耗时=》 " + (endTime - startTime))
        }
    }

}
