/*
 * Builds a banner dialog that sits at the top of the screen and explains a permission request
 * while the system prompt is open. It fills the screen width and wraps its content height.
 */
package com.meldara.support.permission.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.meldara.support.permission.R

/**
 * 申请权限时在屏幕顶部展示的说明（为什么要这个权限），不拦截触摸、不抢焦点，
 * 与系统授权弹窗同时可见
 */
class PermissionHintDialog(activity: Activity, title: String, content: String) : Dialog(activity) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.pm_dialog_permission_hint)
        findViewById<TextView>(R.id.pm_tv_title)!!.text = title
        findViewById<TextView>(R.id.pm_tv_content)!!.text = content
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.TOP)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Clearing the dim flag keeps the page and the system prompt undarkened, and
            // FLAG_NOT_FOCUSABLE keeps key focus away from the banner.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // 触摸穿透到下层页面，提示本身不可点击
            addFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            )
        }
    }
}
