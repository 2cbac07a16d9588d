/*
 * Stand-in for the XPopup popup library's FullScreenPopupView: a popup that inflates
 * getImplLayoutId() into itself, calls onCreate() once, and shows over a full-screen shadow layer
 * added to the activity's decor view. It honours the XPopup.Builder options: back press and taps
 * on the shadow dismiss it only when allowed, popupWidth centres it at that width, a destroyed
 * popup inflates and runs onCreate() again when shown anew.
 */
package com.meldara.xpopup.impl;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import com.meldara.xpopup.XPopup;

public abstract class FullScreenPopupView extends FrameLayout {

    private XPopup.PopupInfo popupInfo = new XPopup.PopupInfo();
    private FrameLayout shadowLayer;
    private OnBackPressedCallback backCallback;
    private boolean created;
    private boolean showing;

    public FullScreenPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    /**
     * Runs once the layout of getImplLayoutId() is inflated into this view.
     */
    protected void onCreate() {
    }

    public void setPopupInfo(XPopup.PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    public FullScreenPopupView show() {
        if (showing) {
            return this;
        }
        Activity activity = findActivity(getContext());
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            created = true;
            onCreate();
        }
        shadowLayer = new FrameLayout(getContext());
        shadowLayer.setBackgroundColor(popupInfo.hasShadowBg ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        // Taps that reach the shadow are outside the popup, which takes its own taps.
        shadowLayer.setOnClickListener(v -> {
            if (popupInfo.isDismissOnTouchOutside) {
                dismiss();
            }
        });
        setClickable(true);
        LayoutParams params = popupInfo.popupWidth > 0
                ? new LayoutParams(popupInfo.popupWidth, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        shadowLayer.addView(this, params);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shadowLayer,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (activity instanceof ComponentActivity) {
            // While shown, back goes to the popup and never to the activity.
            backCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    if (popupInfo.isDismissOnBackPressed) {
                        dismiss();
                    }
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backCallback);
        }
        if (popupInfo.animationDuration > 0) {
            shadowLayer.setAlpha(0f);
            shadowLayer.animate().alpha(1f).setDuration(popupInfo.animationDuration).start();
        }
        showing = true;
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (backCallback != null) {
            backCallback.remove();
            backCallback = null;
        }
        shadowLayer.animate().cancel();
        shadowLayer.removeView(this);
        ((ViewGroup) shadowLayer.getParent()).removeView(shadowLayer);
        shadowLayer = null;
        if (popupInfo.isDestroyOnDismiss) {
            removeAllViews();
            created = false;
        }
    }

    private static Activity findActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
