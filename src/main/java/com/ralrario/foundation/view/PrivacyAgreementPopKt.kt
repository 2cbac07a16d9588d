/*
 * Shows any FullScreenPopupView with a shadow background, dark theme and no animation; by default
 * it is destroyed on dismiss and ignores back presses and outside taps.
 */
@file:JvmName("PrivacyAgreementPopKt")

package com.ralrario.foundation.view

import com.meldara.xpopup.XPopup
import com.meldara.xpopup.impl.FullScreenPopupView

fun FullScreenPopupView.showXPopup(
    isDestroy: Boolean = true,
    isBackPressed: Boolean = false,
    isDismissOnTouch: Boolean = false
) {
    XPopup.Builder(context)
        .isDestroyOnDismiss(isDestroy)
        .dismissOnBackPressed(isBackPressed)
        .dismissOnTouchOutside(isDismissOnTouch)
        .hasShadowBg(true)
        .isDarkTheme(true)
        .animationDuration(0)
        .asCustom(this)
        .show()
}
