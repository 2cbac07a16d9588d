/*
 * Builds one line of agreement text with an optional check box: a leading title, then each stored
 * agreement wrapped in 《》 and separated by 、, then closing text. Each agreement is a clickable
 * span that opens WebViewActivity with its url. Callers chain the put* setters, which only store
 * state in title, dataList and endText, then call generate(), the only step that writes the text
 * view, so put* calls made after generate() show nothing until it runs again. The check state
 * lives in the inflated CheckBox; setChecked, isChecked and toggle all go through it, and its
 * change listener forwards each new state to the OnCheckListener.
 */
package com.ralrario.foundation.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.Checkable
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralrario.foundation.R
import com.ralrario.foundation.activity.WebViewActivity
import com.ralrario.foundation.utils.ColorTools
import com.ralrario.foundation.utils.DisplayUtil
import com.ralrario.foundation.utils.isVisible

/**
 *Desc 用户协议视图
 */
class AgreementView : ConstraintLayout, Checkable {
    /**
     * Set by init during construction; every child lookup goes through it.
     */
    var root: View? = null
    /**
     * Set by putListener or generate(block); while it is null, changes are not reported.
     */
    private var listener: OnCheckListener? = null
    /**
     * The default is read from resources when the view is created.
     */
    private var title: String = resources.getString(R.string.c0030)
    /**
     * Kept in the order added; duplicates are kept and each shows as its own link.
     */
    private val dataList = ArrayList<DataBean>()
    /**
     * An empty value appends nothing.
     */
    private var endText = ""
    /**
     * Resource id, resolved to a colour only when a span is built; used for entries with an empty
     * url.
     */
    private val usualTextColor = R.color.color_999999//普通文字颜色
    /**
     * Used for entries whose url is not empty.
     */
    private val linkTextColor = R.color.color_337FFF//链接颜色

    //checkbox的点击回调
    interface OnCheckListener {
        /**
         * Called with the box state after every change, whether it comes from toggle, setChecked
         * or the box itself.
         */
        fun checked(check: Boolean)
    }

    class Agreement(val title: String, val url: String) {
        /**
         * Each factory returns a new instance with a fixed title and path.
         */
        companion object {
            /**
             * 用户协议
             */
            fun AGREEMENT_USER(): Agreement {
                return Agreement("InsAI用户协议", "/static/html/drecord-protocol.html")
            }

            /**
             * 隐私政策
             */
            fun AGREEMENT_PRIVACY_POLICY(): Agreement {
                return Agreement("InsAI隐私协议", "/static/html/drecord-privacy.html")
            }

            /**
             * 人脸授权
             */
            fun AGREEMENT_FACE_LICENSE(): Agreement {
                return Agreement("人脸核身服务授权协议", "/static/html/drecord-face-license.html")
            }
        }
    }

    /**
     * A data class so that generate can copy it with a wrapped title.
     */
    private data class DataBean(
        var title: String,
        val url: String
    )

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1)
    /**
     * The shorter constructors delegate here, so init runs once whichever constructor is used.
     */
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        root = LayoutInflater.from(context).inflate(R.layout.mg_view_agreement, this)
        if (attrs != null) {
            // The av_check attribute sets the initial state; with no attributes the box is left as
            // inflated.
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.AgreementView)
            val isCheck = typeArray.getBoolean(R.styleable.AgreementView_av_check, false)
            setChecked(isCheck)
            typeArray.recycle()
        }
        // Runs after the initial setChecked, so the attribute state fires no callback.
        initListener()
    }


    /**
     * 初始化监听
     */
    private fun initListener() {
        // With a null listener the change is dropped.
        getCheckBox()?.setOnCheckedChangeListener { _, _ ->
            listener?.checked(getCheckBox()?.isChecked ?: false)
        }
        // The separate touch area flips the box, which then fires the change listener above.
        root?.findViewById<View>(R.id.v_touch_checkbox)?.setOnClickListener {
            toggle()
        }
    }

    /**
     * 设置check
     */
    override fun setChecked(checked: Boolean) {
        // Skipping an equal state avoids a redundant callback and redraw; for example,
        // setChecked(true) on a checked box does nothing.
        if (getCheckBox()?.isChecked == checked) return
        getCheckBox()?.isChecked = checked
        // Lets drawables that depend on this view's checkable state update.
        refreshDrawableState()
    }

    override fun isChecked(): Boolean {
        // False when the box is not found.
        return getCheckBox()?.isChecked ?: false
    }

    override fun toggle() {
        // Setting the box fires its change listener, so toggle notifies just like a tap.
        getCheckBox()?.isChecked = getCheckBox()?.isChecked != true
    }

    /**
     *设置title
     */
    fun putTitle(title: String): AgreementView {
        // Stored only; the text changes on the next generate().
        this.title = title
        return this
    }

    /**
     *设置字体颜色
     */
    fun setTextColor(color: Int): AgreementView {
        // Applies at once, but the colour spans from generate still override it on the agreement
        // titles.
        getTvMessage()?.setTextColor(color)
        return this
    }

    /**
     *设置字体大小
     */
    fun setTextSize(size: Float): AgreementView {
        // The value is in scaled pixels, as the TextView textSize setter takes it.
        getTvMessage()?.textSize = size
        return this
    }

    /**
     *设置行间距
     */
    fun setTextLineSpacingExtra(add: Float, mult: Float): AgreementView {
        // add is in dp and converted to pixels; mult is passed unchanged.
        getTvMessage()?.setLineSpacing(DisplayUtil.dp2px(context, add), mult)
        return this
    }

    /**
     *设置是否显示checkbox
     */
    fun showCheckBox(isShow: Boolean): AgreementView {
        // Only the box's visibility changes; its check state is kept.
        getCheckBox()?.isVisible(isShow)
        return this
    }

    /**
     * 添加协议模块（可变参）
     */
    fun putData(vararg agreement: Agreement): AgreementView {
        // Appends after any existing entries; nothing is cleared.
        for (item in agreement) {
            dataList.add(DataBean(item.title, item.url))
        }
        return this
    }

    /**
     *添加协议模块
     */
    fun putData(agreement: ArrayList<Agreement>): AgreementView {
        for (item in agreement) {
            dataList.add(DataBean(item.title, item.url))
        }
        return this
    }

    /**
     * 添加新的协议模块
     */
    fun putNewData(agreement: ArrayList<Agreement>): AgreementView {
        // Clears the earlier entries first, so after the next generate only this list shows.
        dataList.clear()
        for (item in agreement) {
            dataList.add(DataBean(item.title, item.url))
        }
        return this
    }

    /**
     *添加字符串到协议模块
     */
    fun putData(title: String, url: String): AgreementView {
        // An empty url gives this entry the usual text colour instead of the link colour.
        dataList.add(DataBean(title, url))
        return this
    }

    /**
     *设置末尾文字
     */
    fun putEnd(endText: String): AgreementView {
        this.endText = endText
        return this
    }

    /**
     *获取文字
     */
    fun getText(): String {
        // Empty, or whatever the layout sets, until generate() has run.
        return getTvMessage()?.text?.toString() ?: ""
    }

    /**
     *添加点击监听
     */
    fun putListener(block: () -> OnCheckListener) {
        // The block is called once, right away, and its result is kept.
        listener = block()
    }

    /**
     *直接调用generate开始生成（持有listener）
     */
    fun generate(block: () -> OnCheckListener) {
        // Same as putListener followed by generate().
        listener = block()
        generate()
    }

    /**
     *生成
     */
    fun generate() {
        // Rebuilds the whole text from stored state on each call, so repeated calls replace rather
        // than append. For example, title T, entries A and B and end E give T《A》、《B》E, with 《A》、
        // and 《B》 as the spans.
        val builder = SpannableStringBuilder()
        builder.append(title)
        for ((index, dataBean) in dataList.withIndex()) {
            val titleBuilder = StringBuilder("《${dataBean.title}》")
            // Every entry but the last carries its separator inside its own span; with a single
            // entry none is added.
            if (index != dataList.size - 1) titleBuilder.append("、");
            // The wrapped text goes into a copy, so the entry keeps its plain title for the next
            // generate.
            builder.append(createSpannableString(dataBean.copy(title = titleBuilder.toString())))
        }
        builder.append(endText)
        getTvMessage()?.let {
            it.text = builder
        }
        // Stops a tapped link from being painted with a highlight background.
        getTvMessage()?.highlightColor = Color.TRANSPARENT
        // Without this movement method the ClickableSpans receive no taps.
        getTvMessage()?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Looked up on each call; null if root is null or the id is absent.
     */
    private fun getCheckBox(): CheckBox? {
        return root?.findViewById(R.id.checkbox)
    }

    private fun getTvMessage(): TextView? {
        return root?.findViewById(R.id.tv_message)
    }

    /**
     * 创建可点击文字
     */
    private fun createSpannableString(dataBean: DataBean): SpannableString {
        return createSpannableString(dataBean.title, dataBean.url)
    }

    /**
     * 创建可点击文字
     */
    private fun createSpannableString(title: String, url: String = ""): SpannableString {
        // Both spans cover the whole string, from 0 to its length.
        val spannableString = SpannableString(title)
        // The click span is added whatever the url.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                jumpWebPage(url)
            }

            // Keeps the default link paint except the underline, which is turned off.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                if (TextUtils.isEmpty(url)) {
                    ds.isUnderlineText = false
                } else {
                    ds.isUnderlineText = false
                }
            }
        }, 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour depends only on whether url is empty.
        if (TextUtils.isEmpty(url)) {
            spannableString.setSpan(
                ForegroundColorSpan(ColorTools.getColor(context, usualTextColor)),
                0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } else {
            spannableString.setSpan(
                ForegroundColorSpan(ColorTools.getColor(context, linkTextColor)),
                0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    /**
     * 跳转网页
     */
    private fun jumpWebPage(url: String) {
        // The url goes into the url extra unchanged, so a relative path stays relative.
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", url)
        context.startActivity(intent)
    }

    private enum class TypeEnum(val type: Int, val explain: String) {
        TYPE_1(1, "基础状态");

        companion object {
            /**
             * Falls back to TYPE_1 for any unmatched type, so it never returns null.
             */
            fun find(type: Int): TypeEnum {
                return TypeEnum.values().find {
                    it.type == type
                } ?: TYPE_1
            }
        }
    }
}
