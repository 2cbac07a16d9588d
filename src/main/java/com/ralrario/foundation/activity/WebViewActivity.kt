/*
 * Shows the URL passed in the launching Intent inside an in-app WebView under a title bar.
 * onCreate runs its steps in a fixed order: inflate views, wire the back button, apply settings
 * with a default user agent, install the WebViewClient, then read extras and load. setData runs
 * last for two reasons: a user agent from the Intent replaces the default set in webSetting, and
 * the client is already installed before the first load. The page's own title fills the bar only
 * when no title extra was given. tel: links are handed to the system instead of being loaded.
 */
package com.ralrario.foundation.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.ralrario.foundation.R
import com.ralrario.foundation.useragent.UserAgent
import com.ralrario.foundation.utils.ClickCheck
import com.ralrario.foundation.view.TitleBar

/**
 * 运行程序内部 浏览器
 */
class WebViewActivity : AppCompatActivity() {
    private val TAG = WebViewActivity::class.java.simpleName
    /**
     * These fields are filled from Intent extras in setData. title is read again in onPageFinished
     * to decide whether the page title may replace it.
     */
    private var title: String? = null
    private var url: String? = null
    private var mRight: String? = null
    private var mUserAgent: String? = null

    private var titleBar: TitleBar? = null
    /**
     * Set in initView. The later steps dereference it with !!, so they throw if initView has not
     * run first.
     */
    private var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView must come first, because every later step dereferences webView with !!.
        initView()
        setClickEvent()
        webSetting()
        setWebViewClient()
        setData()

    }

    private fun initView() {
        setContentView(R.layout.mm_activity_webview)
        titleBar = findViewById(R.id.title_bar)
        webView = findViewById(R.id.web_view)
    }

    private fun setClickEvent() {
        titleBar?.setBtnBackClickListener(object : TitleBar.OnClickListener {
            override fun onClick(view: View) {
                // The activity finishes only when ClickCheck.isFastClick() returns true.
                if (ClickCheck.isFastClick()) {
                    finish()
                }
            }
        })
    }

    private fun webSetting() {
        val webSettings = webView!!.settings
        // 使用JavaScript
        webSettings.javaScriptEnabled = true
        // 可任意比例缩放
        webSettings.useWideViewPort = true
        // 缩放至屏幕大小
        webSettings.loadWithOverviewMode = true
        // 支持缩放
        webSettings.setSupportZoom(true)
        // 显示webView缩放
        webSettings.builtInZoomControls = true
        // 设置UserAgent
        webSettings.userAgentString = UserAgent.getUserAgent(this)
        /*隐藏webview缩放按钮*/
        webSettings.setDisplayZoomControls(false)
        /*设置缓存模式*/
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        /*支持通过JS打开新窗口*/
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        /*支持自动加载图片*/
        webSettings.loadsImagesAutomatically = true


        // 指定编码
        webSettings.defaultTextEncodingName = "utf-8"
        // 开启Dom存储功能
        webSettings.domStorageEnabled = true


        /**
         * 适应布局
         */
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        /**
         * 设置是否开启文件访问
         */
        webSettings.setAllowFileAccess(true)
        webSettings.setAllowContentAccess(true)

        // file URL页面不能访问其他来源
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)

        webSettings.setDatabaseEnabled(true)
        webSettings.setDomStorageEnabled(true)

        // 地理定位允许
        webSettings.setGeolocationEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);

        //插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置这个属性使得在webview中的文本大小保持不变
        webSettings.setTextZoom(100);
        //设置数据库缓存路径
        webSettings.setDatabasePath(webView!!.context.cacheDir.absolutePath);
        // 允许https页面加载http资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setAcceptThirdPartyCookies exists from API 21, so third-party cookies are enabled
            // for this WebView only on those devices.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }

    }

    private fun setData() {
        val intent = intent
        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        // A missing url extra becomes an empty string, so the url!! in loadUrl below cannot throw.
        if (url == null) {
            url = ""
        }
        // The right text is skipped only when this extra is null. An empty string is still passed
        // to setRightText, unlike title, which is tested with isEmpty.
        mRight = intent.getStringExtra("right")
        mUserAgent = intent.getStringExtra("user_agent")
        // A user agent passed by the caller replaces the default one.
        if (!TextUtils.isEmpty(mUserAgent)) webView!!.settings.userAgentString = mUserAgent
        //判断title是否为空
        if (!TextUtils.isEmpty(title)) { //设置title
            titleBar?.setTitleText(title)
        }
        //是否设置右侧文本
        if (mRight != null) {
            titleBar?.setRightText(mRight)
        }

        //加载数据
        webView!!.loadUrl(url!!)
    }

    /**
     * 设置 webViewClient
     */
    private fun setWebViewClient() {
        // The client is installed before setData calls loadUrl, so the first navigation already
        // goes through it.
        webView!!.webViewClient = object : WebViewClient() {
            // 网页加载结束
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // 获取网页title显示 top
                if (TextUtils.isEmpty(title)) { //设置title
                    // Example: launched without a title extra, the bar shows view.title after each
                    // page finishes and follows navigation. With a title extra, the bar keeps that
                    // title.
                    titleBar?.setTitleText(view.title)
                }
            }

            // Android calls this WebResourceRequest overload from API 24. On older devices the
            // String overload runs, which is not overridden, so tel: links are handled here only
            // on API 24 and above.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean { //实现 tel: 拨打电话的功能
                // scheme is nullable. Kotlin's equals gives false for null, so a scheme-less URL
                // falls through to the default. The match is case-sensitive.
                if (request.url.scheme.equals("tel")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.data = request.url
                    // A device without a dialer has nothing to handle the link.
                    try {
                        startActivity(intent)
                    } catch (_: ActivityNotFoundException) {
                    }
                    // Returning true stops the WebView from loading the tel: URL itself, even when
                    // no app could take it.
                    return true
                }
                // The default result lets the WebView load every other URL itself.
                return super.shouldOverrideUrlLoading(view, request)
            }


        }
    }


}
