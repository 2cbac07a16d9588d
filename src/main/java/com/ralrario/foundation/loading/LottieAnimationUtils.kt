/*
 * Shows a Lottie loading animation in a dialog whose window is transparent and not dimmed. show,
 * hide and dismiss, and the hide in onStop, do their work inside ThreadUtil.switchMainThread. The
 * view is looked up in onCreate, so before the first show it is null and playback starts from
 * onCreate; later shows restart it there.
 */
package com.ralrario.foundation.loading

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.airbnb.lottie.LottieAnimationView
import com.ralrario.foundation.utils.ThreadUtil

@SuppressLint("StaticFieldLeak")
class LottieAnimationUtils (context: Context, private val canTouch: Boolean = true) :
    AlertDialog(context, com.ralrario.foundation.R.style.CustomProgressDialog) {

    private var lottieAnimationView: LottieAnimationView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.ralrario.foundation.R.layout.lv_loading_lottie)
        window?.setBackgroundDrawableResource(com.ralrario.foundation.R.color.color_translucent)
        // Replaces the translucent resource set just above, so the window ends up fully
        // transparent.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setDimAmount(0f)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        lottieAnimationView = findViewById(com.ralrario.foundation.R.id.animation_view)
        // With canTouch false, touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(canTouch)
        lottieAnimationView?.playAnimation()
    }

    override fun show() {
        ThreadUtil.switchMainThread {
            lottieAnimationView?.playAnimation()
            super.show()
        }
    }

    override fun hide() {
        ThreadUtil.switchMainThread {
            super.hide()
        }
    }

    override fun dismiss() {
        ThreadUtil.switchMainThread {
            super.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        ThreadUtil.switchMainThread {
            lottieAnimationView?.cancelAnimation()
            super.hide()
        }
    }

}
