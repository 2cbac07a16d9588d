/*
 * Runs Runnables off the main thread, either on a shared pool of two threads or on RxJava's io
 * scheduler, and can move a callback onto the Android main thread.
 */
package com.ralrario.foundation.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ThreadUtil {
    companion object {
        /**
         * Incremented by the thread factory and used only to number pool thread names.
         */
        var threadNum = 0
        private val executor: ExecutorService = Executors.newFixedThreadPool(2) { r ->
            ++threadNum
            Thread(r, "DoubleRecordThread-$threadNum")
        }

        fun submit(runnable: Runnable) {
            executor.submit(runnable)
        }

        /**
         * Runs the runnable on an io thread and observes completion on the main thread, where both
         * handlers are empty. An exception from the runnable therefore reaches the empty error
         * handler and goes no further.
         */
        fun switchThread(runnable: Runnable) {
            Observable.create<Int> {
                runnable.run()
                it.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }) {

                }
        }

        /**
         * Completes at once on an io thread, so callback runs in the onComplete handler on the
         * main thread.
         */
        fun switchMainThread(callback: () -> Unit) {
            Observable.create<Int> {
                it.onComplete()
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                }, {

                }) {
                    callback()
                }
        }
    }
}
