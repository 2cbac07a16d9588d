/*
 * Singleton that queues the startup tasks meant for the current process and launches them. addTask
 * filters by the process name, which is read once from /proc at construction, and it drops
 * duplicate process-specific tasks. start then drains the queue in insertion order, running
 * main-thread tasks inline on the caller and handing the rest to a fixed pool sized to the CPU
 * count.
 */
package com.ralrario.foundation.launch

import android.os.Process
import android.text.TextUtils
import com.ralrario.foundation.utils.LogUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class NlTaskManager private constructor() : ITaskManager<ITask> {

    private val TAG = javaClass.simpleName

    companion object {
        fun getInstance(): NlTaskManager { return InstanceHolder.mInstance }

        /**
         * The holder object defers creating the manager until getInstance first touches it.
         */
        private object InstanceHolder {
            val mInstance = NlTaskManager()
        }

        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    }

    private val mTasks = LinkedList<ITask>()

    private val mCurProcessName = getProcessName()

    private val autoIndex = AtomicInteger()//用于生产命名


    private val mExecutor = Executors.newFixedThreadPool(
        CPU_COUNT,
        ThreadFactory {
            val thread = Thread(it)
            thread.priority = Thread.MAX_PRIORITY//优先级1~10
            thread.name = "ZljTaskManager-thread-${autoIndex.getAndIncrement()}"
            thread
        })

    override fun addTask(task: ITask?): ITaskManager<ITask> {
        task?.let {
            // Identity check: only the shared AnyProcess instance skips both the process match and
            // the duplicate check.
            if(task.getInitProcess() !== InitProcess.AnyProcess) {
                task.getInitProcess()?.run {
                    // A null process, or one whose name differs from this process's name, leaves
                    // the task out silently.
                    if (TextUtils.equals(mCurProcessName, this.processName)) { //判断是否符合初始化的进程
                        //不能重复添加
                        if (!mTasks.contains(task)) {
                            mTasks.add(task)
                        }
                    }
                }
            }else mTasks.add(task)

        }
        return this
    }

    override fun <K : ITask> addTasks(tasks: List<K>?): ITaskManager<ITask> {
        tasks?.forEach { addTask(it) }
        return this
    }

    override fun start() {
        LogUtil.i("Dragon $TAG", "start mCurProcessName $mCurProcessName" +"共有："+ mTasks.size +"个task")

        mTasks?.let {
            val taskSize = it.size
            var startIndex = 0

            // The loop is bounded by the size at entry: with 3 queued tasks, at most 3 checks run.
            // A head that is not ready is left in place and rechecked on the next pass, so the
            // tasks behind it wait for a later call.
            while (!mTasks.isEmpty() && startIndex < taskSize) {
                val task = mTasks.peek()
                LogUtil.d(TAG, "process=> $mCurProcessName task=>  $task")
                if (task.isReady()) {
                    mTasks.poll()
                    // A null getInitThread is not MAIN_THREAD, so such a task goes to the pool.
                    if (task.getInitThread() == InitThread.MAIN_THREAD) {
                        task.run()
                    } else {
                        mExecutor.execute(task)
                    }
                }
                startIndex++
                LogUtil.d(TAG, "startIndex $startIndex")
            }
        }
    }

    //单个启动，只取出并执行队首的task
    private fun ideaStart() {
        LogUtil.d(TAG, "ideaStart")
        if (mTasks.isNullOrEmpty()) return
        // Unlike start, this removes the head before the readiness check, so a task that is not
        // ready is dropped.
        val task = mTasks.poll()
        LogUtil.d(TAG, "task $task")
        task?.run {
            if (isReady()) {
                if (this.getInitThread() == InitThread.MAIN_THREAD) {//等于主线程则在主线程执行
                    this.run()
                } else {
                    mExecutor.execute(this)
                }
            }
        }
    }

    //读取当前进程名，读取失败则返回空字符串
    private fun getProcessName(): String {
        var reader: BufferedReader? = null
        var processName: String? = null

        try {
            val cmdlineFile = File("/proc/${Process.myPid()}/cmdline")
            reader = BufferedReader(FileReader(cmdlineFile))
            // Only IOException is caught, and it turns into an empty name.
            processName = reader.readLine().trim()
        } catch (throwable: IOException) {
            processName = null
        } finally {
            try {
                reader?.close()
            } catch (exp: IOException) {
                exp.printStackTrace()
            }

        }

        //如果processName 为null则使用默认参数
        return processName ?: ""
    }

}
