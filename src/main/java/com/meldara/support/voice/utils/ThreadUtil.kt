/*
 * Offers a shared two-thread pool for background work and two ways to hop onto the Android main
 * thread. Each hop builds an RxJava Observable that only completes. It subscribes on the io
 * scheduler, observes on the main thread and runs the given code in the completion handler. The
 * code therefore always runs later on the main thread, even when the caller is already on it.
 */
package com.meldara.support.voice.utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.Executors

class ThreadUtil {
    companion object {
        /**
         * Counts threads made by the pool's factory and gives each thread a numbered name; the
         * fixed pool keeps at most two.
         */
        var threadNum = 0
        private val executor = Executors.newFixedThreadPool(
            2
        ) { r ->
            threadNum++
            Thread(r, "DoubleRecordThread-$threadNum")
        }

        fun submit(runnable: Runnable) {
            executor.submit(runnable)
        }

        fun runOnUiThread(runnable: Runnable) {
            Observable.create(
                ObservableOnSubscribe<Int> {
                    // The runnable runs in onComplete, on the main thread.
                    it.onComplete()
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, {}, { runnable.run() })
        }

        /**
         * Works like runOnUiThread but takes a Kotlin lambda; the empty error handler means a
         * failure in the chain is not reported.
         */
        fun switchMainThread(callback: () -> Unit) {
            Observable.create(
                ObservableOnSubscribe<Int> {
                    it.onComplete()
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({},{},{ callback() })
        }

    }
}
