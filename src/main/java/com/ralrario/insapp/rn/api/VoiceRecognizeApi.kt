/*
 * Exposes voice recognition to JavaScript through ApiContext. start checks the call's parameters,
 * the current activity and microphone permission, then runs one recognition session whose
 * callbacks report interim and final text on the starting context. stop asks the manager to finish
 * that session; its own context only learns whether the finish request worked. mStartContext is
 * the shared state that allows one session at a time. Failures come back as numeric codes with
 * messages instead of exceptions.
 */
package com.ralrario.insapp.rn.api

import android.text.TextUtils
import com.meldara.support.permission.PmManager
import com.meldara.support.permission.common.PermissionData
import com.meldara.support.voice.VoiceRecognizeManager
import com.meldara.support.voice.recognize.IRecognizeResult
import com.meldara.support.voice.recognize.impl.RecognizeNuiImpl
import com.ralrario.foundation.utils.LogUtil
import com.meldara.support.voice.recognize.config.ALiRecognizeConfig
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.ralrario.foundation.useragent.UserAgent
import com.ralrario.insapp.rn.bridge.ApiContext
import com.ralrario.insapp.rn.bridge.ApiJsAsyncInterface
import com.ralrario.insapp.rn.bridge.ApiJsInterface

/**
 * 语音识别 js-call-java 类
 */

class VoiceRecognizeApi(private val mContext: ReactContext) {

    /**
     * One manager serves every session of this instance; stop relies on it to tell whether a
     * session can be finished.
     */
    private val mVoiceRecognizeManager = VoiceRecognizeManager()

    private val mAudioPerms = arrayOf(
            PermissionData.AUDIO
    )

    /**
     * Non-null while a recognition session is running. The error and end callbacks clear it, and so
     * does a start that throws.
     */
    private var mStartContext: ApiContext? = null

    /**
     * 开始
     *
     * @param context
     */
    @ApiJsAsyncInterface
    fun start(context: ApiContext) {
        try {
            LogUtil.d(TAG, "触发了语音识别按钮：开始")
            // A second start while a session is running is rejected with 100102 and leaves the
            // first session untouched.
            if (mStartContext != null) {
                LogUtil.d(TAG, "正在实时识别中")
                context.setReturn(100102, "正在实时识别中")
                return
            }

            if (!recognizeCheckWhether(context)) return

            // Set before recognition starts so the callbacks, which compare against this context,
            // treat it as the current session.
            mStartContext = context
            startRecognize(context, prepareRecognize(context))
        } catch (e: Exception) {
            LogUtil.d(TAG, "执行过程异常：" + e.message)
            // Covers a throw from any step above, including parameter parsing in prepareRecognize
            // and the manager's recognize call.
            context.setReturn(100106, "执行过程异常：" + e.message)
            // A start that failed here leaves no running session.
            if (mStartContext === context) mStartContext = null
        }
    }

    /**
     * 结束
     *
     * @param context
     */
    @ApiJsInterface
    fun stop(context: ApiContext) {
        try {
            LogUtil.d(TAG, "触发了语音识别按钮：关闭")
            // Both a recorded session and the manager's canFinish are needed; if either is
            // missing, the call returns 100201.
            if (mStartContext == null || !mVoiceRecognizeManager.canFinish()) {
                LogUtil.d(TAG, "没有正在执行的识别任务")
                context.setReturn(100201, "没有正在执行的识别任务：")
                return
            }

            // Does not clear mStartContext; the end callback in startRecognize clears it and
            // delivers the final text to the start context.
            mVoiceRecognizeManager.finishRecognize { code: Int, message: String ->
                if (code == 0) {
                    LogUtil.d(TAG, "执行停止识别成功")
                    context.setReturn(0, "执行停止识别成功")
                } else {
                    LogUtil.d(TAG, "执行停止识别失败：$message")
                    context.setReturn(100201, "执行停止识别失败：$message")
                }
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, "执行过程异常：" + e.message)
            context.setReturn(100106, "执行过程异常：" + e.message)
        }
    }

    private fun startRecognize(context: ApiContext, config: ALiRecognizeConfig) {
        mVoiceRecognizeManager.recognize(config,
                RecognizeNuiImpl(mContext),
                { errMsg: String ->
                    LogUtil.e(TAG, "启动识别存在异常：$errMsg")
                    val msg = "启动识别存在异常：$errMsg"
                    context.setIsAsync(false)
                    context.setReturn(100101, msg)
                    // An earlier session's late error must not clear the one running now.
                    if (mStartContext === context) mStartContext = null
                }, {
            LogUtil.d(TAG, "初始化成功（不代表开始识别）")
        }, {
            // Interim result, sent with complete=false on the start context, possibly many times,
            // without calling setIsAsync(false).
            context.setReturn(0, "识别中", transformData(it, false))
        }, { result: IRecognizeResult, code: Int, message: String ->
            LogUtil.d(TAG, "识别结束：" + result.toSummary())
            // Ends the session: the text goes back with complete=true under code 0 or 100103, and
            // the slot is freed unconditionally, unlike in the error callback.
            context.setIsAsync(false)
            val map = transformData(result.resultStr, true)
            if (code == 0) {
                context.setReturn(0, "识别成功", map)
            } else {
                val msg = "结束异常：${message}，result = ${result.toSummary()}"
                context.setReturn(100103, msg, map)
            }
            mStartContext = null
        })
    }

    /**
     * 准备语音识别
     *
     * @param context 识别context
     * @return config
     */
    private fun prepareRecognize(context: ApiContext): ALiRecognizeConfig {
        val expiresStr = context.getStringParameter("expires")
        val token = context.getStringParameter("token")

        LogUtil.d(TAG, "读取识别时长：" + expiresStr + "秒")
        // Converts seconds to milliseconds as a Long, e.g. expires "60" gives 60000. start only
        // reaches here after recognizeCheckWhether has accepted the same parameter.
        val expires = expiresStr.toInt() * 1000L
        return ALiRecognizeConfig.builder(token, expires)
                .setUserAgent(UserAgent.getUserAgent(mContext))
                .build()
    }

    /**
     * 识别前检查是否允许识别
     *
     * @return true:允许识别语音
     */
    private fun recognizeCheckWhether(context: ApiContext): Boolean {
        val expiresStr = context.getStringParameter("expires")
        val token = context.getStringParameter("token")
        // A missing or non-integer expires, e.g. "abc", returns 100105 before the token is
        // checked.
        if (TextUtils.isEmpty(expiresStr) || expiresStr.toIntOrNull() == null) {
            context.setReturn(100105, "未提供识别最长时间：$expiresStr")
            return false
        } else if (TextUtils.isEmpty(token) || expiresStr.toIntOrNull() == null) {
            context.setReturn(100105, "未提供有效token：$token")
            return false
        }

        // The permission request below needs an activity; without one, the call ends with 400101.
        if (mContext.currentActivity == null) {
            context.setReturn(400101, "执行异常")
            return false
        }

        val activity = mContext.currentActivity!!

        // 申请相应权限
        if (!PmManager.single().hasPermissions(activity, mAudioPerms)) {
            // This only starts the request. start returns 100104 at once, so JavaScript has to
            // call start again after the permission is granted.
            PmManager.single().permissionApply(
                    activity,
                    "语音识别需要麦克风权限",
                    PERMISSION_REQUEST,
                    mAudioPerms
            )
            context.setReturn(100104,
                    "暂未获取麦克风权限，正在申请或跳转设置页提供")
            return false
        }

        return true
    }

    /**
     * 整理需要返回的内容
     *
     * @param result       识别结果
     * @param recognizeEnd 是否识别（false：识别中 / true：识别结束）
     * @return
     */
    private fun transformData(result: String, recognizeEnd: Boolean): WritableMap {
        val map = Arguments.createMap()
        map.putString("result", result)
        map.putBoolean("complete", recognizeEnd)
        return map
    }
}
