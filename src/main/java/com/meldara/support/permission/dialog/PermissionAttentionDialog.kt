/*
 * Shows a two-button notice on the given Activity: the title and content fill the layout's text
 * views, cancel only closes the dialog, and confirm closes it and then runs the caller's action.
 */
package com.meldara.support.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import com.meldara.support.permission.R

/**
 * 权限提醒弹窗：取消 / 确定，确定时执行 onConfirm（如跳转系统设置页）
 */
class PermissionAttentionDialog(
    activity: Activity,
    title: String,
    content: String,
    private val onConfirm: () -> Unit
) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pm_dialog_permission_attention)
        // The transparent window background leaves the layout's own background as the only visible
        // frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.pm_tv_title)!!.text = title
        findViewById<TextView>(R.id.pm_tv_content)!!.text = content
        findViewById<TextView>(R.id.pm_tv_cancel)!!.setOnClickListener { dismiss() }
        // Every findViewById here uses !!, so a layout without one of these ids fails while the
        // dialog is being built.
        findViewById<TextView>(R.id.pm_tv_confirm)!!.setOnClickListener {
            dismiss()
            onConfirm()
        }
    }
}
