/*
 * Stand-in for the XPopup popup library's entry point (XPopup.Builder), with the builder options the
 * app's popups use. The options go to the popup view (impl.FullScreenPopupView), which shows itself.
 */
package com.meldara.xpopup;

import android.content.Context;

import com.meldara.xpopup.impl.FullScreenPopupView;

public class XPopup {

    /**
     * Options of one popup, with the defaults used when the builder does not set them.
     */
    public static class PopupInfo {
        public boolean isDestroyOnDismiss = false;
        public boolean isDismissOnBackPressed = true;
        public boolean isDismissOnTouchOutside = true;
        /** Width in px; 0 means full width. */
        public int popupWidth = 0;
        public boolean hasShadowBg = true;
        public int shadowBgColor = 0x7F000000;
        public int animationDuration = 300;
        public boolean isDarkTheme = false;
    }

    public static class Builder {
        private final Context context;
        private final PopupInfo popupInfo = new PopupInfo();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            popupInfo.isDestroyOnDismiss = isDestroyOnDismiss;
            return this;
        }

        public Builder dismissOnBackPressed(boolean isDismissOnBackPressed) {
            popupInfo.isDismissOnBackPressed = isDismissOnBackPressed;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean isDismissOnTouchOutside) {
            popupInfo.isDismissOnTouchOutside = isDismissOnTouchOutside;
            return this;
        }

        public Builder popupWidth(float width) {
            popupInfo.popupWidth = (int) width;
            return this;
        }

        public Builder shadowBgColor(int color) {
            popupInfo.shadowBgColor = color;
            return this;
        }

        public Builder animationDuration(int duration) {
            popupInfo.animationDuration = duration;
            return this;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            popupInfo.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder isDarkTheme(boolean isDarkTheme) {
            popupInfo.isDarkTheme = isDarkTheme;
            return this;
        }

        public FullScreenPopupView asCustom(FullScreenPopupView popupView) {
            popupView.setPopupInfo(popupInfo);
            return popupView;
        }
    }
}
