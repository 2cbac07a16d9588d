/*
 * Shows the activity_browse layout and waits for one of two taps; each tap finishes the page, and
 * only the back-to-agreement button sets RESULT_OK first.
 */
package com.ralrario.insapp.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.ralrario.foundation.activity.BaseActivity
import com.ralrario.insapp.R

/**
 * 不同意隐私协议时进入的页面：可返回查看协议（RESULT_OK，闪屏页重新走协议流程），或离开。
 */
class BrowseActivity : BaseActivity() {

    override fun onLayout() = R.layout.activity_browse

    override fun initialize(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_back_agreement)?.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        // No result is set here, so a caller waiting for a result gets Activity's default
        // RESULT_CANCELED.
        findViewById<View>(R.id.tv_leave)?.setOnClickListener {
            finish()
        }
    }
}
