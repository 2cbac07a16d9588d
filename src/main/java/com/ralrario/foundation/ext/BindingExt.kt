/*
 * Resolves string, drawable and color resource IDs through BasicApplication.mContext rather than a
 * caller's context. It also shows a FullScreenPopupView as a preset XPopup dialog. The extensions
 * are members of an object, so callers need them in scope, for example by importing
 * BindingExt.getString.
 */
package com.ralrario.foundation.ext

import android.graphics.drawable.Drawable

import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.ralrario.foundation.R
import com.ralrario.foundation.application.BasicApplication
import com.ralrario.foundation.utils.ColorTools
import com.ralrario.foundation.utils.DisplayUtil

object BindingExt {

    fun Int.getString(): String {
        return BasicApplication.mContext.getString(this)
    }

    fun Int.getDrawable(): Drawable? {
        return BasicApplication.mContext.getDrawable(this)
    }

    fun Int.getColor(): Int {
        return BasicApplication.mContext.getColor(this)
    }

    /**
     * The single argument fills one format placeholder. It is passed as one vararg element and is
     * not spread.
     */
    fun Int.getString(formatArgs: Any?): String {
        return BasicApplication.mContext.getString(this, formatArgs)
    }

    fun Int.getString(formatArg1: String?, formatArg2: String?): String {
        return BasicApplication.mContext.getString(this, formatArg1, formatArg2)
    }

    /**
     * 通用弹框
     */
    fun FullScreenPopupView.commonPop() {
        // Width is fixed at 300dp, animation is off and the popup is destroyed on dismiss, so each
        // call builds a fresh dialog.
        XPopup.Builder(context)
            .isDestroyOnDismiss(true)
            .dismissOnBackPressed(true)
            .dismissOnTouchOutside(true)
            .popupWidth(DisplayUtil.dp2px(context, 300f))
            .shadowBgColor(ColorTools.getColor(context, R.color.color_70_282A35))
            .animationDuration(0)
            .asCustom(this)
            .show()
    }

}
