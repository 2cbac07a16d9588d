/*
 * Shows any FullScreenPopupView through XPopup at 300dp width over a tinted shadow; back presses
 * and outside taps cannot dismiss it, and it is destroyed once dismissed.
 */
@file:JvmName("HintDialogKt")

package com.ralrario.foundation.dialog

import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView
import com.ralrario.foundation.R
import com.ralrario.foundation.utils.ColorTools
import com.ralrario.foundation.utils.DisplayUtil

fun FullScreenPopupView.showXPopup(){
    XPopup.Builder(context)
        .isDestroyOnDismiss(true)
        .dismissOnBackPressed(false)
        .dismissOnTouchOutside(false)
        .popupWidth(DisplayUtil.dp2px(context,300f))
        .shadowBgColor(ColorTools.getColor(context,R.color.color_70_282A35))
        .asCustom(this)
        .show()
}
