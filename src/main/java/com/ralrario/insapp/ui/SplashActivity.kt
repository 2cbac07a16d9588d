/*
 * Runs the app's launch screen: it asks the server for the latest user protocol and decides
 * whether the user must accept a new agreement before moving on to the React Native home screen.
 * `initialize` records the start time and calls `init`, which sends the protocol request. The
 * result either continues straight on or shows an agreement popup. Accepting stores the version id
 * and continues. Declining opens `BrowseActivity`, and an OK result from it runs `init` again.
 * Continuing means preloading the RN root view, starting the monitor SDK and calling `goRNHome`,
 * which keeps the splash up for a minimum time.
 */
package com.ralrario.insapp.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.ralrario.foundation.activity.BaseActivity
import com.ralrario.foundation.common.AppConfig
import com.ralrario.foundation.language.LanguageManager
import com.ralrario.foundation.loading.LottieAnimationUtils
import com.ralrario.foundation.net.api.ApiService
import com.ralrario.foundation.net.core.HttpHelperNew
import com.ralrario.foundation.net.core.RxSubscriber
import com.ralrario.foundation.net.entry.AgreementDetailEntity
import com.ralrario.foundation.utils.StatusBarUtil
import com.ralrario.foundation.utils.StoreUtil
import com.ralrario.foundation.utils.helper.Helper
import com.ralrario.foundation.utils.otherwise
import com.ralrario.foundation.utils.yes
import com.ralrario.foundation.view.AgreementView
import com.ralrario.foundation.view.PrivacyAgreementPop
import com.ralrario.foundation.view.showXPopup
import com.ralrario.insapp.MainApplication
import com.ralrario.insapp.R
import com.ralrario.insapp.rn.RNRootViewPreLoader
import com.ralrario.insapp.rn.api.WeixinApi
import com.ralrario.insapp.rn.main.RNHomeActivity
import com.ralrario.foundation.utils.SystemInfo
import com.ralrario.monitor.ComponentMonitorFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

private const val TAG = "SplashActivity"
private const val REQUEST_CODE = 1000
private const val USER_PROTOCOL_VERSION = "USER_PROTOCOL_VERSION"
/**
 * Minimum splash duration in milliseconds, compared against differences of
 * `System.currentTimeMillis()`.
 */
private const val MIN_SPLASH_TIME = 1500L

class SplashActivity : BaseActivity() {

    private var mLottieAnima: LottieAnimationUtils? = null
    /**
     * Set once in `initialize`; `goRNHome` measures how long the splash has been showing from this
     * value.
     */
    private var mStartTime = 0L
    /**
     * Bound to the main looper so delayed navigation in `goRNHome` runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /** The protocol request, disposed with the screen so its result never reaches a destroyed one. */
    private var mProtocolRequest: Disposable? = null

    override fun onLayout() = R.layout.activity_splash

    override fun initialize(savedInstanceState: Bundle?) {
        // Must be set before the request is sent so that network time counts toward
        // `MIN_SPLASH_TIME`.
        mStartTime = System.currentTimeMillis()
        mLottieAnima = LottieAnimationUtils(this)
        initWindow()
        init()
    }

    private fun init() {
        // `init` also runs from `onActivityResult`, so both the protocol request and the WeChat
        // SDK setup repeat after an OK return from `BrowseActivity`.
        getUserProtocol()
        WeixinApi.initWxSdk(MainApplication.getApplication())
    }

    private fun initWindow() {
        Helper.statusBarLightMode(this)
        StatusBarUtil.setColorNoTranslucent(this, Color.WHITE)
    }

    private fun getUserProtocol() {
        showLoadingUI(true)
        // Shows the agreement popup when a new protocol version is available, otherwise continues to home
        val onProtocolResult: (AgreementDetailEntity.ResponseBean.DataBean?) -> Unit = {
            val savedVersionId = StoreUtil.get(this, USER_PROTOCOL_VERSION)
            val protocolList = it?.protocolList
            if (it == null || TextUtils.isEmpty(it.versionId) ||
                (protocolList != null && protocolList.size == 0) ||
                TextUtils.equals(savedVersionId, it.versionId)
            ) {
                // The popup is skipped when there is no data, no version id, an empty list, or a
                // version equal to the stored one. For example, stored "3" and server "3" skips
                // it, while server "4" shows it. A null list with a new version still reaches the
                // popup, with no entries.
                showLoadingUI(false)
                initRN(this)
                initSDK(this)
                goRNHome(this)
            } else {
                val list = arrayListOf<AgreementView.Agreement>()
                protocolList?.forEach {
                    // Missing names or texts become empty strings, so the popup never receives
                    // nulls.
                    list.add(AgreementView.Agreement(it.protocolName ?: "", it.protocol ?: ""))
                }
                // The version id goes along so that `commit` can persist it only after acceptance.
                showPrivacyAgreement(it.versionId ?: "", list)
            }
        }

        // The request runs on the IO scheduler and delivers on the main thread. `doOnSubscribe`
        // keeps the `Disposable` so that `onDestroy` can cancel it.
        HttpHelperNew.getInstance().create(ApiService::class.java, AppConfig.baseUrl)
            .getLatestUserProtocol(AgreementDetailEntity.BodyBean().parameter())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { mProtocolRequest = it }
            .subscribe(object : RxSubscriber<AgreementDetailEntity.ResponseBean>(
                HttpHelperNew.appContext
            ) {
                override fun onSuccess(t: AgreementDetailEntity.ResponseBean) {
                    if (t.isSuccess) {
                        onProtocolResult(t.data)
                    } else {
                        // An unsuccessful response is handled like missing data, so the user
                        // continues to home.
                        onProtocolResult(null)
                    }
                    // In the popup branch this is the call that hides the loading animation.
                    showLoadingUI(false)
                }

                override fun onFailure(msg: String?, code: Int) {
                    // A failed request shows no popup and lets the user continue.
                    onProtocolResult(null)
                    showLoadingUI(false)
                }
            })
    }

    fun showPrivacyAgreement(
        versionId: String,
        list: ArrayList<AgreementView.Agreement>
    ) {
        PrivacyAgreementPop(this, list)
            .setICheckPop(object : PrivacyAgreementPop.IPop {
                override fun commit(pop: PrivacyAgreementPop) {
                    // Storing the accepted version makes later launches with the same `versionId`
                    // skip the popup.
                    StoreUtil.set(this@SplashActivity, USER_PROTOCOL_VERSION, versionId)
                    initRN(this@SplashActivity)
                    initSDK(this@SplashActivity)
                    goRNHome(this@SplashActivity)
                    pop.dismiss()
                }

                override fun cancel(pop: PrivacyAgreementPop) {
                    // Declining leaves the app's flow to `onActivityResult` for this request code.
                    startActivityForResult(
                        Intent(this@SplashActivity, BrowseActivity::class.java),
                        REQUEST_CODE
                    )
                    pop.dismiss()
                }
            }).showXPopup()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only `RESULT_OK` restarts the flow. Any other result leaves the splash without a popup.
        if (requestCode == REQUEST_CODE) {
            (resultCode == Activity.RESULT_OK).yes {
                init()
            }
        }
    }

    fun showLoadingUI(isShow: Boolean?) {
        // A null argument changes nothing.
        isShow ?: return
        isShow.yes {
            mLottieAnima?.show()
        }?.otherwise {
            mLottieAnima?.hide()
        }
    }

    fun goRNHome(context: Activity) {
        val now = System.currentTimeMillis()
        // The caller must be a `SplashActivity`; any other `Activity` throws `ClassCastException`
        // here.
        val activity = context as SplashActivity
        val elapsed = now - activity.mStartTime
        // Keep the splash visible for at least MIN_SPLASH_TIME
        if (elapsed < MIN_SPLASH_TIME) {
            // The wait is the remainder of the minimum time: with 400 ms elapsed, navigation
            // happens after 1100 ms.
            activity.mHandler.postDelayed({
                context.startActivity(Intent(context, RNHomeActivity::class.java))
                context.finish()
            }, MIN_SPLASH_TIME - elapsed)
        } else {
            context.startActivity(Intent(context, RNHomeActivity::class.java))
            context.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops `onProtocolResult` from running against a destroyed activity.
        mProtocolRequest?.dispose()
        mLottieAnima?.dismiss()
        mLottieAnima = null
    }
}

internal fun initSDK(context: Context) {
    // A null channel becomes an empty string, which is used both to pick the monitor and to start
    // it.
    val channel = SystemInfo.getChannel(context) ?: ""
    val monitor = ComponentMonitorFactory.getComponentMonitor(channel)
    // `applicationInit` runs before `init` on the same monitor.
    monitor.applicationInit(context, channel)
    monitor.init(context, channel)
}

internal fun initRN(context: Activity) {
    // Preloads the `"MucInsAI"` root view before `goRNHome` navigates, passing the launch bundle.
    RNRootViewPreLoader.preLoad(context, initRNLaunch(context), "MucInsAI")
}

private fun initRNLaunch(context: Context) = Bundle().apply {
    // The launch bundle holds only the current language.
    putString("language", LanguageManager.getLanguage(context))
}
