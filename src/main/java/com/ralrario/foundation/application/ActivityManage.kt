/*
 * Keeps a process-wide stack of live activities, which BaseApplication's lifecycle callbacks push
 * on creation and remove on destruction. It offers ways to finish one, some or all of them. The
 * newest activity sits at the top.
 */
package com.ralrario.foundation.application

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import java.util.Stack

object ActivityManage {
    private val activityStack: Stack<Activity>

    init {
        activityStack = Stack()
    }

    fun addActivity(activity: Activity) {
        activityStack.push(activity)
    }

    fun removeActivity(activity: Activity?) {
        activityStack.remove(activity)
    }

    fun currentActivity(): Activity? {
        var activity: Activity? = null
        try {
            // lastElement throws on an empty stack, and the catch turns that into a null return.
            activity = activityStack.lastElement()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return activity
    }


    fun finishCurrentActivity() {
        // Requires a non-empty stack, because Stack.pop throws EmptyStackException. The activity
        // leaves the stack here, before finish.
        activityStack.pop().finish()
    }


    fun finishActivity(activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    fun finishOtherActivity(cls: Class<*>?) {
        if (activityStack.isEmpty()) return

        val list = ArrayList<Activity>()
        for (activity in activityStack) {
            // A null cls equals no activity class, so every activity is finished.
            if (activity.javaClass != cls && !list.contains(activity)) {
                list.add(activity)
            }
        }
        if (list.isNotEmpty()) {
            activityStack.removeAll(list.toSet())
            for (activity in list) {
                activity.finish()
            }
        }
    }

    fun finishActivity(cls: Class<*>) {
        for (activity in activityStack) {
            if (activity.javaClass == cls) {
                // This only finishes the activity. Its entry leaves the stack later, through
                // onActivityDestroyed.
                finishActivity(activity)

            }
        }

    }

    fun finishAllActivity() {
        var i = 0
        val size = activityStack.size
        while (i < size) {
            if (null != activityStack[i]) {
                activityStack[i].finish()
            }
            i++
        }
        // The stack is emptied at once, so later destroy callbacks find nothing to remove.
        activityStack.clear()
    }


    fun appExit(context: Context) {
        try {
            finishAllActivity()
            val activityMgr = context
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityMgr.killBackgroundProcesses(context.packageName)
            System.exit(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
