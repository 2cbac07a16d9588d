/*
 * Compound title bar that inflates a layout holding a back icon, left text, title, right text and
 * right icon, then exposes setters that change their content and visibility and route clicks to a
 * caller callback. Every constructor runs init, so the child references exist before any setter is
 * used. Setters that take a string hide their view on an empty string and show it otherwise.
 */
package com.ralrario.foundation.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrario.foundation.R;
import com.ralrario.foundation.utils.ClickCheck;

public class TitleBar extends RelativeLayout {

    private Context mContext;
    // 返回按钮
    private ImageView btnBack;
    // 左侧文字
    private TextView leftText;
    // 标题文字
    private TextView titleText;
    // 右侧文字
    private TextView rightText;
    // 右侧图标
    private ImageView rightImage;

    public TitleBar(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflating with attachToRoot true adds the layout as children of this view and returns
        // this view, so the lookups below search the bar's own children.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.lv_view_title_bar_layout, this, true);
        btnBack = rootView.findViewById(R.id.iv_back);
        leftText = rootView.findViewById(R.id.tv_left);
        titleText = rootView.findViewById(R.id.tv_title);
        rightText = rootView.findViewById(R.id.tv_right);
        rightImage = rootView.findViewById(R.id.iv_right);
    }

    public void setBtnBackClickListener(final OnClickListener onClickListener) {
        btnBack.setVisibility(VISIBLE);
        // Unlike the overload taking an icon id, this one forwards every click without the
        // ClickCheck gate.
        btnBack.setOnClickListener(v -> onClickListener.onClick(btnBack));
    }

    public void setBtnBackClickListener(int id, final OnClickListener onClickListener) {
        btnBack.setImageResource(id);
        btnBack.setVisibility(VISIBLE);
        btnBack.setOnClickListener(v -> {
            // The callback receives btnBack and runs only when ClickCheck.isFastClick() returns
            // true.
            if (ClickCheck.isFastClick()) {
                onClickListener.onClick(btnBack);
            }
        });
    }

    public void setRightImageClickListener(final OnClickListener onClickListener) {
        rightImage.setVisibility(VISIBLE);
        rightImage.setOnClickListener(view -> {
            if (ClickCheck.isFastClick()) {
                onClickListener.onClick(rightImage);
            }
        });
    }

    public void setRightImageVisibility(boolean isVisibility) {
        if (isVisibility) {
            rightImage.setVisibility(VISIBLE);
        } else {
            rightImage.setVisibility(GONE);
        }
    }

    /**
     * Toggles the back icon; leftText is left unchanged.
     */
    public void setLeftTextImageVisibility(boolean isVisibility) {
        if (isVisibility) {
            btnBack.setVisibility(VISIBLE);
        } else {
            btnBack.setVisibility(GONE);
        }


    }

    public void setRightImageClickListener(int id, final OnClickListener onClickListener) {
        rightImage.setImageResource(id);
        rightImage.setVisibility(VISIBLE);
        // This overload forwards every click without the ClickCheck gate used by the
        // single-argument version.
        rightImage.setOnClickListener(v -> onClickListener.onClick(rightImage));
    }

    public void setRightImage(int id) {
        rightImage.setImageResource(id);
        rightImage.setVisibility(VISIBLE);
    }

    public void setbtnBackImage(int id) {
        btnBack.setImageResource(id);
        btnBack.setVisibility(VISIBLE);
    }

    public void setRightTextVisibility(boolean isVisibility) {
        if (isVisibility) {
            rightText.setVisibility(VISIBLE);
        } else {
            rightText.setVisibility(GONE);
        }
    }

    public void setRightTextOnClickListener(final OnClickListener onClickListener) {
        // Inside this class, OnClickListener names the nested interface, which hides the one
        // inherited from View, so the platform listener type is spelled out here.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(rightText);
            }
        });
    }

    public void setLeftTextOnClickListener(final OnClickListener onClickListener) {
        leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick(leftText);
            }
        });
    }

    /**
     * text must not be null, because isEmpty is called on it; an empty string hides the view
     * instead of showing blank text.
     */
    public void setLeftText(String text) {
        if (!text.isEmpty()) {
            leftText.setText(text);
            leftText.setVisibility(VISIBLE);
        } else {
            leftText.setVisibility(GONE);
        }
    }

    /**
     * textSize goes to TextView.setTextSize, which treats it as sp. right must be non-null and is
     * drawn after the text.
     */
    public void setLeftDrawablesText(int textSize, String text, Drawable right) {
        if (!text.isEmpty()) {
            leftText.setText(text);
            leftText.setTextSize(textSize);
            // setCompoundDrawables uses the drawable's existing bounds rather than its intrinsic
            // size, so a 24dp square is set first.
            right.setBounds(0, 0, dip2px(getContext(), 24), dip2px(getContext(), 24));
            leftText.setCompoundDrawables(null, null, right, null);
            leftText.setVisibility(VISIBLE);
        } else {
            leftText.setVisibility(GONE);
        }
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncation, which rounds positive results
     * to the nearest pixel: 10dp at density 1.75 gives 17.5 + 0.5 = 18.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTitleTextBold() {
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    /**
     * Returns the title view so callers can style it further.
     */
    public TextView setTitleText(String text) {
        if (text.isEmpty()) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(text);
        }
        return titleText;
    }

    public TextView setTitleText(int id) {
        // Resolves the string resource first, then applies the same empty-hides rule as the String
        // overload; an unknown id throws from getString.
        String text = getContext().getString(id);
        if (text.isEmpty()) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
            titleText.setText(text);
        }
        return titleText;
    }

    /**
     * Besides setting the colour, this also makes the right text bold.
     */
    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
        rightText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    public void setRightText(String text) {
        if (text.isEmpty()) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setVisibility(VISIBLE);
            rightText.setText(text);
        }
    }

    public void setRightTextSize(float size) {
        rightText.setTextSize(size);
    }

    public ImageView getBtnBack() {
        return btnBack;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    /**
     * Callback type taken by every listener setter here; it receives the child view that was
     * clicked.
     */
    public interface OnClickListener {
        void onClick(View view);
    }

}
