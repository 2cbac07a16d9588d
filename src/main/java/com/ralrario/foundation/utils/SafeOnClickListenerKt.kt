/*
 * Replaces the view's click listener with a SafeOnClickListener, using a 1000 ms default interval,
 * and forwards each accepted click to the lambda.
 */
@file:JvmName("SafeOnClickListenerKt")

package com.ralrario.foundation.utils

import android.view.View

fun View.safeOnClickListener(
    minClick: Long = 1000, onClick: (v: View?) -> Unit
) {
    setOnClickListener(object : SafeOnClickListener(minClick) {
        override fun onSafeClick(v: View?) {
            onClick.invoke(v)
        }
    })
}
