/*
 * Shows a modal hint dialog with a title, a message and cancel and confirm buttons, and it can
 * only be created through its Builder. The Builder collects the texts and two style codes,
 * replaces null texts with empty strings, and passes in a listener. That listener's cancel and
 * confirm each dismiss the dialog before running the caller's lambda. When the popup is created,
 * onCreate looks up the views, applies the texts, the confirm style and the background, hides
 * empty parts, and then attaches click handlers that forward to the listener. setContentText and
 * setConfirmText can change texts later through ThreadUtil.switchMainThread.
 */
package com.ralrario.foundation.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldara.xpopup.impl.FullScreenPopupView
import com.ralrario.foundation.R
import com.ralrario.foundation.utils.ColorTools
import com.ralrario.foundation.utils.ThreadUtil
import com.ralrario.foundation.utils.isVisible

/**
 * Every string argument is non-null here because Builder.showHint turns nulls into empty strings,
 * which initView then treats as hidden.
 */
class HintDialog private constructor(
    context: Context,
    private val mTitle: String,
    private val mContent: String,
    private val mCancel: String,
    private val mConfirm: String,
    private val mConfirmEnable: Int,
    private val mBGType: Int,
    private var onClickListener: ViewClickListener
) : FullScreenPopupView(context) {

    /**
     * These are codes for mBGType (101, 102) and mConfirmEnable (201 to 203); other integers are
     * still accepted and fall to the default branches.
     */
    companion object {
        const val BACKGROUND_TYPE_1 = 101
        const val BACKGROUND_TYPE_2 = 102
        const val ENABLED_1 = 201
        const val ENABLED_2 = 202
        const val ENABLED_3 = 203
    }

    /**
     * View references stay null until initView runs from onCreate, so every use goes through ?.
     * and does nothing before then.
     */
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var tvConfirm: TextView? = null
    private var tvCancel: TextView? = null
    private var clBackground: ConstraintLayout? = null
    private var vShu: View? = null
    /**
     * initView must run before initListener, because the listeners are set on views that initView
     * looks up.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.lv_dialog_hint
    }


    private fun initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        clBackground = findViewById(R.id.cl_bg);
        vShu = findViewById(R.id.v_shu)
        tvTitle?.text = mTitle;
        tvContent?.text = mContent;
        tvConfirm?.text = mConfirm;
        tvCancel?.text = mCancel;
        setConfirmTextType(mConfirmEnable)
        setClBackgroundColor(mBGType)
        // An empty title hides the title view; an empty cancel text hides both the cancel button
        // and the v_shu view, leaving only confirm.
        tvTitle?.isVisible(!TextUtils.isEmpty(mTitle))
        tvCancel?.isVisible(!TextUtils.isEmpty(mCancel))
        vShu?.isVisible(!TextUtils.isEmpty(mCancel))

    }

    private fun initListener() {
        tvCancel?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickListener.cancel(this@HintDialog)
            }
        })
        tvConfirm?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onClickListener.confirm(this@HintDialog)
            }
        })
    }


    interface ViewClickListener {
        fun cancel(dialog: HintDialog)
        fun confirm(dialog: HintDialog)
    }

    /**
     * Calling this before the popup has been created does nothing, since tvContent is still null.
     */
    fun setContentText(text:String){
        ThreadUtil.switchMainThread {
            tvContent?.text = text
        }
    }

    fun setConfirmText(text:String){
        ThreadUtil.switchMainThread {
            tvConfirm?.text = text
        }
    }

    /**
     * 设置确认按钮类型
     * @param   confirmType 201=按钮置灰不可点击 202/203=红色 其他=默认颜色
     * */
    private fun setConfirmTextType(confirmType: Int) {
        // For example, 201 gives grey, 202 and 203 both give red, and any other value such as 0
        // gives the 333333 colour.
        var colorRes = when (confirmType) {
            ENABLED_1 -> {
                R.color.color_999999
            }
            ENABLED_2 -> {
                R.color.color_f65348
            }
            ENABLED_3 -> {
                R.color.color_f65348
            }
            else -> {
                R.color.color_333333
            }
        }


        tvConfirm?.let {
            // Only 201 disables the button, so its click listener does not fire; every other code
            // leaves it clickable.
            it.isEnabled = confirmType != ENABLED_1
            it.setTextColor(ColorTools.getColor(context, colorRes))
        }
    }

    private fun setClBackgroundColor(bgType: Int) {
        // Only 102 selects bg_white_8; the default 101 and any unknown value use bg_white_90_8.
        val bgDrawable = when (bgType) {
            BACKGROUND_TYPE_2 -> {
                R.drawable.bg_white_8
            }
            else -> {
                R.drawable.bg_white_90_8
            }
        }
        clBackground?.setBackgroundResource(bgDrawable)
    }

    private fun setClick(viewClickListener: ViewClickListener): HintDialog {
        onClickListener = viewClickListener
        return this
    }

    /**
     * Defaults are empty texts, confirm code 202 and background 101; each setter returns the
     * Builder for chaining and may be called in any order before showHint.
     */
    class Builder(val context: Context)  {
        private var mTitle: String? = ""
        private var mContent: String? = ""
        private var mCancel: String? = ""
        private var mConfirm: String? = ""

        //Confirm 按钮类型 201=按钮置灰 202=默认
        private var mConfirmEnable = ENABLED_2


        //BG_TYPE 背景类型 101=默认 102=bg_white_8
        private var mBGType = BACKGROUND_TYPE_1

        fun setTitle(text: String?): Builder {
            mTitle = text
            return this
        }

        fun setContent(text: String?): Builder {
            mContent = text
            return this
        }

        fun setCancel(text: String?): Builder {
            mCancel = text
            return this
        }

        fun setConfirm(text: String?): Builder {
            mConfirm = text
            return this
        }

        fun setConfirmEnable(enable: Int): Builder {
            this.mConfirmEnable = enable
            return this
        }

        fun setBgType(type: Int): Builder {
            this.mBGType = type
            return this
        }




        /**
         * 展示
         * @param   fail  取消点击事件
         * @param   success 确认点击事件
         * */
        fun showHint(fail: (() -> Unit) = {}, success: (() -> Unit) = {}) {
            // Each call builds and shows a new dialog; each button dismisses it first and then
            // runs fail or success, both of which default to doing nothing.
            var dialog= HintDialog(context,
                mTitle ?: "",
                mContent ?: "",
                mCancel ?: "",
                mConfirm ?: "",
                mConfirmEnable,
                mBGType,
                object : ViewClickListener {
                    override fun cancel(dialog: HintDialog) {
                        dialog.dismiss()
                        fail.invoke()
                    }

                    override fun confirm(dialog: HintDialog) {
                        dialog.dismiss()
                        success.invoke()
                    }

                })
            dialog.showXPopup()
        }
    }
}
