/*
 * Runs streaming speech recognition through the NativeNui engine: it feeds the engine microphone
 * audio from an AudioRecord and reports start, partial text and final results through lambdas
 * supplied by the caller. start stores those lambdas, arms a watchdog that counts ticks, rebuilds
 * the engine and the recorder, then posts startDialog to a private HandlerThread. The engine pulls
 * audio through onNuiNeedAudioData and pushes events into a callback that collects text in
 * recognizeResultBean. Every final outcome goes through result, which moves to the main thread,
 * calls onResult and clears the stored callbacks. A countdown taken from config.complete and the
 * watchdog states START, RECOGNIZE and STOP force a stop or a result when expected engine events
 * never arrive. config must be called before start, and destroy shuts the worker thread down for
 * good.
 */
package com.meldara.support.voice.recognize.impl

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.meldara.support.voice.recognize.config.Auth
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.JSONException
import com.alibaba.idst.nui.AsrResult
import com.alibaba.idst.nui.Constants
import com.alibaba.idst.nui.INativeNuiCallback
import com.alibaba.idst.nui.KwsResult
import com.alibaba.idst.nui.NativeNui
import com.meldara.support.voice.VoiceCommon.VoiceResultCode
import com.meldara.support.voice.recognize.IRecognize
import com.meldara.support.voice.recognize.IRecognizeConfig
import com.meldara.support.voice.recognize.IRecognizeResult
import com.meldara.support.voice.recognize.config.ALiRecognizeConfig
import com.meldara.support.voice.recognize.config.ALiRecognizeResult
import com.meldara.support.voice.recognize.config.RecognizeResultBean
import com.ralrario.foundation.utils.LogUtil
import com.meldara.support.voice.utils.SafeTimerUtil
import com.meldara.support.voice.utils.ThreadUtil
import com.meldara.support.voice.utils.Utils
import com.meldara.support.voice.utils.otherwise
import com.meldara.support.voice.utils.yes

/**
 * 阿里的语音识别服务
 *
 */
class RecognizeNuiImpl(private val context: Context) : IRecognize {

    /**
     * 阿里语音识别配置
     */
    private lateinit var config: ALiRecognizeConfig

    /**
     * 阿里语音识别服务核心类
     */
    private lateinit var nui_instance: NativeNui

    /**
     * 阿里语音识别回调
     */
    private lateinit var mINativeNuiCallback: INativeNuiCallback

    /**
     * 系统录音器
     */
    private var mAudioRecorder: AudioRecord? = null

    /**
     * 工作线程Handler
     */
    private var mHandlerThread: HandlerThread? = null
    /**
     * Bound to the looper of process_thread, so every posted block and the delayed countdown run
     * one at a time on that single thread.
     */
    private var mHandler: Handler? = null

    /**
     * 结果处理
     */
    private var onStartError: ((message: String) -> Unit)? = null
    /**
     * Set fresh on each start call and set to null in clear, so events that arrive after a result
     * has been delivered find nothing to call.
     */
    private var onStart: (() -> Unit)? = null
    private var onRecognized: ((originStr: String) -> Unit)? = null
    /**
     * Gets the concrete ALiRecognizeResult, although the public start signature accepts any
     * IRecognizeResult callback; the lambda is stored here unchanged.
     */
    private var onResult: ((result: ALiRecognizeResult, code: Int, message: String) -> Unit)? = null

    /**
     * 服务状态
     */
    private var isStarted = false


    // <editor - fold desc="服务开启终结，结果处理">

    init {
        // 初始化handlerThread
        mHandlerThread = HandlerThread("process_thread")
        // The thread must be started before its looper is read on the next line, because the
        // Handler needs a prepared looper to attach to.
        mHandlerThread!!.start()
        mHandler = Handler(mHandlerThread!!.looper)
    }


    /**
     * 配置文件
     */
    override fun config(config: IRecognizeConfig) {
        // Any config that is not an ALiRecognizeConfig makes this cast throw ClassCastException;
        // while config stays unset, every later use of it throws
        // UninitializedPropertyAccessException.
        this.config = config as ALiRecognizeConfig
    }


    /**
     * 开始服务
     */
    override fun start(
        onStartError: (message: String) -> Unit,
        onStart: () -> Unit,
        onRecognized: (originStr: String) -> Unit,
        onResult: (result: IRecognizeResult, code: Int, message: String) -> Unit
    ): String {
        // Always returns an empty string. Failures are reported only through onStartError, either
        // from inside this call or later from the worker thread.
        LogUtil.i(TAG, "==========================================\n\n触发开始任务")
        // 正在识别中
        if (recognizeResultBean.isRecognizing()) {
            // Rejects a second start while the result bean still reports an active recognition;
            // the callbacks and the engine of that earlier run stay untouched.
            onStartError.invoke("录制中，请勿重复录制")
            return ""
        }
        // 存储回调
        this.onStartError = onStartError
        this.onStart = onStart
        this.onRecognized = onRecognized
        this.onResult = onResult
        // 重置时间戳
        startTime = 0
        // Both timestamps go back to zero, so disposeDurationMs measures only this session;
        // endTime stays 0 until a completion or a watchdog timeout sets it.
        endTime = 0
        // 启动兜底机制
        startSecurityRule()
        // The watchdog is armed before the engine is built. Because of that, a catch below has to
        // stop it again, or it would later act on a dialog that never started.
        try {
            // 核心回调
            mINativeNuiCallback = initINativeNuiCallback()
            // 初始化本地语音识别服务，先释放上一次的引擎
            if (this::nui_instance.isInitialized) nui_instance.release()
            // The callback has to exist before initNuiInstance, because the callback is passed
            // into nui.initialize. A non-zero init result throws and lands in the catch below.
            nui_instance = initNuiInstance()
            // 初始化系统录音机
            mAudioRecorder = initAudioRecord()
            // 异步执行，启动实时语音识别服务
            mHandler!!.post {
                // Runs on process_thread, so the token step inside genDialogParams also happens
                // there and not on the caller's thread.
                val dialogParams = genDialogParams()
                nui_instance.setParams(config.genParams())
                val res = nui_instance.startDialog(
                    Constants.VadMode.TYPE_P2T,
                    dialogParams
                )
                // A result of 0 means the dialog was accepted. Only then is the result bean
                // started and onStart posted to the main thread; any other value stops the
                // watchdog and reports a start error.
                if (res == 0) {
                    start()
                } else {
                    onStartError.invoke("开始录制失败")
                    stopSecurityRule()
                }
            }
        } catch (e: Exception) {
            // After destroy, mHandler is null, so the !! above throws NullPointerException; this
            // catch then turns it into a start error with that exception's message.
            onStartError.invoke("开始录制异常：${e.message}")
            stopSecurityRule()
        }
        return ""
    }


    /**
     * 结束服务
     */
    override fun finish(onResult: (code: Int, message: String) -> Unit) {
        LogUtil.i(TAG, "触发关闭任务")
        // Queued behind any pending start work on process_thread, so finish always sees the dialog
        // state that the earlier posts left behind.
        mHandler!!.post {
            try {
                var code: Int
                var resultStr: String
                // Result codes: 5004 when nothing is recognizing, 0 when stopDialog returns 0, and
                // 5005 with the engine's return value otherwise.
                if (!recognizeResultBean.isRecognizing()) {
                    code = 5004
                    resultStr = "不存在正在执行的任务"
                } else {
                    // Switches the watchdog to STOP and resets its count to DEFAULT_SECURITY_TIME,
                    // so a missing EVENT_TRANSCRIBER_COMPLETE still yields a result after about
                    // six ticks. The countdown is cancelled so it cannot issue a second stop.
                    notifyRule(SecurityEnum.STOP)
                    cancelCountDown()
                    val res = nui_instance.stopDialog().toLong()
                    if (res == 0L) {
                        code = 0
                        resultStr = "执行停止任务成功"
                    } else {
                        code = 5005
                        resultStr = "执行停止任务存在异常：$res"
                    }
                    // 未建立连接则直接停止
                    securityProtect()
                }
                // onResult here only reports whether the stop request worked; the recognized text
                // arrives later through the onResult lambda given to start.
                LogUtil.i(TAG, "关闭任务执行结果：code = $code  message = $resultStr")
                onResult.invoke(code, resultStr)
            } catch (e: Exception) {
                LogUtil.e(TAG, "结束识别触发异常：${e.message}")
            }
        }
    }


    /**
     * 取消服务
     */
    override fun cancel() {
        // The CANCEL result is delivered before the engine is stopped. Any COMPLETE or ERROR event
        // that follows finds isRecognizing false and adds no second result.
        LogUtil.d(TAG, "触发取消任务")
        // 手动cancel，就不等错误结果了，立即执行结果反馈，措辞用的 cancel
        result(
            ALiRecognizeResult.builder(
                config,
                resultStr = "",
                status = IRecognizeResult.ResultStatus.CANCEL
            )
                .setDurationMs(disposeDurationMs())
                .build()
        )
        mHandler!!.post {
            try {
                // Reports a start error if the connection was never established and onStartError
                // is still set.
                securityProtect()
                cancelCountDown()
                val res = nui_instance.stopDialog()
                LogUtil.i(TAG, "cancel dialog $res end")
            } catch (e: Exception) {
                LogUtil.e(TAG, "结束识别触发异常：${e.message}")
            }
        }
    }


    /**
     * 释放服务
     */
    override fun destroy() {
        // 释放倒计时定时器和兜底定时器
        cancelCountDown()
        // This also sets the watchdog state back to DEFAULT, so a tick already in flight takes the
        // no-op branch.
        stopSecurityRule()
        try {
            // 释放系统录音器
            mAudioRecorder?.let { recorder ->
                if (recorder.state == AudioRecord.STATE_INITIALIZED) {
                    try {
                        recorder.stop()
                    } catch (_: Exception) {
                    }
                }
                recorder.release()
            }
        } catch (_: Exception) {
        } finally {
            // Set to null even when stop or release throws, so a later initAudioRecord builds a
            // new recorder instead of reusing a broken one.
            mAudioRecorder = null
        }
        // 释放语音识别核心服务
        try {
            if (this::nui_instance.isInitialized) {
                nui_instance.release()
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "NativeNui 释放异常：${e.message}")
        }
        // 释放工作线程Handler和thread
        shutdownHandlerThread()
    }


    /**
     * Audio is taken from the local AudioRecord in onNuiNeedAudioData, so data pushed through this
     * method is ignored.
     */
    override fun setVoiceData(data: ByteArray?, streamRolesList: ArrayList<String>) {
        // 不处理音频流数据
    }


    /**
     * Builds a new callback object for each start. Events update the timing, the countdown and the
     * watchdog state, and they store text in recognizeResultBean.
     */
    private fun initINativeNuiCallback(): INativeNuiCallback {
        return object : INativeNuiCallback {

            override fun onNuiEventCallback(
                event: Constants.NuiEvent,
                resultCode: Int,
                arg2: Int,
                kwsResult: KwsResult?,
                asrResult: AsrResult?
            ) {
                when (event) {
                    // 启动语音识别，表示已连通
                    Constants.NuiEvent.EVENT_TRANSCRIBER_STARTED -> {
                        LogUtil.d(TAG, "语音识别流程正式开始")
                        // isStarted marks a working connection; securityProtect and the START
                        // watchdog branch report a start error only while it is false.
                        isStarted = true
                        // 毫秒级别时间戳
                        startTime = System.currentTimeMillis()
                        // 按需启动倒计时
                        startCountDownIfNeed()
                        // Replaces the START window with one sized from config.complete, for
                        // example complete = 30000 gives 35 ticks.
                        notifyRule(SecurityEnum.RECOGNIZE)
                    }
                    // 结束语音识别
                    Constants.NuiEvent.EVENT_TRANSCRIBER_COMPLETE -> {
                        LogUtil.d(TAG, "识别结束：${recognizeResultBean.getResultString()}")
                        // endTime is set before disposeDurationMs runs, so the reported duration
                        // stops at completion rather than at the time the callback runs.
                        endTime = System.currentTimeMillis()
                        cancelCountDown()
                        result(
                            ALiRecognizeResult.builder(
                                config,
                                recognizeResultBean.getResultString(),
                                IRecognizeResult.ResultStatus.SUCCESS
                            ).setDurationMs(disposeDurationMs()).build()
                        )
                    }
                    // 单句结束
                    Constants.NuiEvent.EVENT_SENTENCE_END -> {
                        // The text comes from payload.result in the JSON of the full response; a
                        // finished sentence is stored as confirmed text, and a partial result is
                        // stored as a slice.
                        val result = JSON.parseObject(asrResult?.allResponse)
                            .getJSONObject("payload")
                            .getString("result")
                        LogUtil.d(TAG, "一句话的结束：$result")
                        // Empty sentence results are dropped, so they neither change the stored
                        // text nor trigger a render.
                        if (result == "") return
                        // 存储结果
                        recognizeResultBean.recognizeString(result)
                        // 触发结果
                        invoke()
                    }
                    // 文本进度结果
                    Constants.NuiEvent.EVENT_ASR_PARTIAL_RESULT -> {
                        val result = JSON.parseObject(asrResult?.allResponse)
                            .getJSONObject("payload")
                            .getString("result")
                        LogUtil.d(TAG, "片段：$result")
                        if (result == "") return
                        // A partial result equal to the current accumulated string is skipped,
                        // which avoids a repeated render of the same text.
                        if (TextUtils.equals(result, recognizeResultBean.getResultString())) return
                        // 缓存过渡渲染
                        recognizeResultBean.recognizeSlice(result)
                        // 触发渲染任务
                        invoke()
                    }
                    // 错误状态
                    Constants.NuiEvent.EVENT_ASR_ERROR -> {
                        // The error result carries whatever text was gathered so far, so sentences
                        // already recognized are not lost on failure.
                        LogUtil.d(TAG, "执行异常：${asrResult?.asrResult}")
                        result(
                            ALiRecognizeResult.builder(
                                config,
                                recognizeResultBean.getResultString(),
                                IRecognizeResult.ResultStatus.ERROR
                            ).setDurationMs(disposeDurationMs()).build()
                        )
                    }
                    // 2s 未传入音频
                    Constants.NuiEvent.EVENT_MIC_ERROR -> {
                        // Only logged; the session continues, and the watchdog or the countdown is
                        // what ends it if no audio follows.
                        LogUtil.d(TAG, "2s未传入音频数据")
                    }
                    else -> {
                        LogUtil.d(TAG, "event = $event")
                    }
                }
            }


            override fun onNuiNeedAudioData(buffer: ByteArray, len: Int): Int {
                // Returning -1 tells the engine that no audio is available, either when no
                // recorder exists or when it failed to initialize. Otherwise the value is the byte
                // count from AudioRecord.read or its negative error code.
                val recorder = mAudioRecorder ?: return -1
                return if (recorder.state != AudioRecord.STATE_INITIALIZED) -1
                else recorder.read(buffer, 0, len)
            }


            /**
             * The engine drives the recorder's lifecycle: OPEN starts capture, PAUSE stops it, and
             * CLOSE releases it and drops it, so the next start builds a new one.
             */
            override fun onNuiAudioStateChanged(state: Constants.AudioState) {
                if (state == Constants.AudioState.STATE_OPEN) {
                    mAudioRecorder?.startRecording()
                } else if (state == Constants.AudioState.STATE_CLOSE) {
                    mAudioRecorder?.release()
                    mAudioRecorder = null
                } else if (state == Constants.AudioState.STATE_PAUSE) {
                    mAudioRecorder?.stop()
                }
            }


            /**
             * Volume levels are not forwarded to any caller.
             */
            override fun onNuiAudioRMSChanged(rms: Float) {
            }


            override fun onNuiVprEventCallback(event: Constants.NuiVprEvent) {
                LogUtil.i(TAG, "onNuiVprEventCallback event $event")
            }


            override fun onNuiLogTrackCallback(level: Constants.LogLevel, log: String) {
                // 日志
            }
        }
    }


    private fun initNuiInstance(): NativeNui {
        val nui = NativeNui()
        // Debug directory under the app's external cache dir; it is created before initialize and
        // passed to genInitParams together with an empty first argument.
        val debugPath: String = context.externalCacheDir?.absolutePath + "/debug"
        Utils.createDir(debugPath)
        val res = nui.initialize(
            mINativeNuiCallback,
            config.genInitParams("", debugPath),
            Constants.LogLevel.LOG_LEVEL_VERBOSE,
            false
        )
        if (res != 0) {
            // A non-zero init result aborts the start, with a message from
            // Utils.getMsgWithErrorCode, which start reports as a start error.
            throw Exception("启动异常，${Utils.getMsgWithErrorCode(res, "init")}")
        } else {
            return nui
        }
    }


    /**
     * The caller must already hold the record-audio permission; the annotation only silences the
     * lint check.
     */
    @SuppressLint("MissingPermission")
    private fun initAudioRecord(): AudioRecord {
        // Reuses a recorder that is still held. Because STATE_CLOSE sets the field to null, a
        // session that closed normally gets a new recorder: mono 16-bit PCM at
        // config.mSampleRateSpin with a buffer of WAVE_FRAM_SIZE * 4 bytes.
        return mAudioRecorder ?: AudioRecord(
            MediaRecorder.AudioSource.DEFAULT,
            config.mSampleRateSpin,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            config.WAVE_FRAM_SIZE * 4
        )
    }


    /**
     * 毫秒级别
     */
    private var startTime = 0L
    /**
     * Stays 0 until EVENT_TRANSCRIBER_COMPLETE or a watchdog timeout records the end.
     */
    private var endTime = 0L


    /**
     * 时长，ms
     */
    private fun disposeDurationMs(): Long {
        // Before an end is recorded, the current time is used. For example, startTime 1000,
        // endTime 0 and now 4500 give 3500 ms; with endTime 4000 the result is 3000.
        return ((if (endTime > 0) endTime else System.currentTimeMillis()) - startTime)
    }

    // </editor - fold desc="服务开启终结，结果处理">


    // <editor - fold desc="结果处理">

    /**
     * 识别结果的存储，可用于识别取消状态下的结果的输出
     */
    private val recognizeResultBean = RecognizeResultBean()


    /**
     * 开始，已经开始识别了
     */
    private fun start() {
        // 开始，一个新的结果可以进行录制
        recognizeResultBean.start()
        // onStart always runs on the main thread, whatever thread posted the dialog start.
        ThreadUtil.switchMainThread {
            onStart?.invoke()
        }
    }


    /**
     * 开始分片渲染
     */
    private fun invoke() {
        // Partial renders are delivered only while the bean reports an active recognition, so text
        // that arrives after result() is not rendered.
        if (recognizeResultBean.isRecognizing()) {
            ThreadUtil.switchMainThread {
                onRecognized?.invoke(recognizeResultBean.getResultString())
            }
        }
    }


    /**
     * 清理本次内容
     */
    private fun clear() {
        LogUtil.d(TAG, "清理回调")
        // Stopping the watchdog here ensures that no tick fires a second result after delivery.
        stopSecurityRule()
        isStarted = false
        onStartError = null
        onStart = null
        onRecognized = null
        onResult = null
    }

    private fun shutdownHandlerThread() {
        try {
            // Pending posts and the countdown runnable are removed before the looper quits, so
            // none of them run on a thread that is shutting down.
            mHandler?.removeCallbacksAndMessages(null)
        } catch (_: Exception) {
        } finally {
            mHandler = null
        }
        try {
            mHandlerThread?.quitSafely()
        } catch (_: Exception) {
        } finally {
            mHandlerThread = null
        }
    }


    // <editor - fold desc="识别超时兜底（服务认为已连通，但长时间没有识别结果，避免届时无回调，造成意外状况）">

    /**
     * 倒计时任务，在识别时长到达后手动停止识别
     */
    private var countDownRunnable: Runnable? = null


    /**
     * 配置了识别时长时，启动倒计时
     */
    private fun startCountDownIfNeed() {
        val timeout = config.complete
        // A complete value of zero or below means no time limit; only the watchdog then bounds the
        // session.
        if (timeout <= 0) return
        cancelCountDown()
        // A single stored runnable lets cancelCountDown remove exactly this callback; the earlier
        // one is cleared first so two countdowns never overlap.
        countDownRunnable = Runnable { onCountDownTimeout() }
        mHandler?.postDelayed(countDownRunnable!!, timeout)
        LogUtil.d(TAG, "已启动识别倒计时：${timeout}ms")
    }


    /**
     * 取消倒计时
     */
    private fun cancelCountDown() {
        // If mHandler is already null after destroy, nothing is removed, but the field is still
        // set to null.
        countDownRunnable?.let { runnable ->
            mHandler?.removeCallbacks(runnable)
        }
        countDownRunnable = null
    }


    /**
     * 倒计时超时触发的结果，手动stop一次
     */
    private fun onCountDownTimeout() {
        // Runs on process_thread after the delay; if a result has already been delivered, the
        // timeout does nothing.
        if (!recognizeResultBean.isRecognizing()) {
            LogUtil.d(TAG, "识别已结束，忽略超时")
            return
        }
        LogUtil.w(TAG, "识别超时，自动停止")
        try {
            // Only asks the engine to stop. The final text is still expected from
            // EVENT_TRANSCRIBER_COMPLETE, and the RECOGNIZE watchdog covers the case where it
            // never arrives.
            val res = nui_instance.stopDialog()
            LogUtil.i(TAG, "timeout stop dialog $res end")
        } catch (e: Exception) {
            LogUtil.e(TAG, "倒计时超时结束异常：${e.message}")
        } finally {
            cancelCountDown()
        }
    }

    // </editor - fold desc="识别超时兜底（服务认为已连通，但长时间没有识别结果，避免届时无回调，造成意外状况）">


    /**
     * 结束识别，包括识别结果失败、取消等情况
     */
    private fun result(result: ALiRecognizeResult) {
        // This gate makes result() deliver at most once for each active recognition, whichever of
        // COMPLETE, ERROR, cancel or a watchdog timeout reaches it first.
        if (recognizeResultBean.isRecognizing()) {
            recognizeResultBean.finish()
            // 结束返回结果
            val code = result.isSuccess.yes { VoiceResultCode.SUCCESS }.otherwise { VoiceResultCode.RECOGNITION_FAIL }
            val message = result.isSuccess.yes { "识别成功：${result.resultStr}" }
                .otherwise { "识别失败：${result.resultStr}" }
            LogUtil.d(TAG, "  日志输出：${result.toSummary()}")
            ThreadUtil.switchMainThread {
                onResult?.invoke(result, code, message)
                // clear runs after onResult on the main thread, so the callback still sees its own
                // lambdas during the call.
                clear()
            }
        }
    }

    // </editor - fold desc="结果处理">


    // <editor - fold desc="安全兜底机制">

    /**
     * 超时兜底机制，防止因无回调而导致的整个识别无返回停滞，任务卡死
     *
     * 1、指定时间内未能建立长连接
     * 2、指定时间内未能返回识别结果（连接没问题，但始终无结果）
     * 3、指定时间内未能停止任务（手动触发了结束，但5秒后没有回调）
     *
     * 三种情况的统一兜底超时策略
     */


    private fun securityProtect() {
        // 开始识别，但未连通
        if (!isStarted && onStartError != null) {
            // Fires only if the dialog never reached EVENT_TRANSCRIBER_STARTED and callbacks are
            // still present, meaning no result has cleared them yet.
            LogUtil.e(TAG, "开始识别但未成功建立长连接，即停止识别")
            onStartError?.invoke("开始识别但未成功建立长连接，即停止识别：")
            stopSecurityRule()
        }
    }


    // <editor - fold desc="安全机制实现">

    /**
     * 每秒触发一次的安全机制，总共4个场景
     */
    private var ruleNum = 0
    /**
     * timeNum counts ticks since the last notifyRule; when it passes ruleNum, the handler for the
     * current securityEnum runs.
     */
    private var timeNum = 0
    private val safeTimer = SafeTimerUtil()

    /**
     * 状态
     */
    private var securityEnum: SecurityEnum = SecurityEnum.DEFAULT

    /**
     * 启动这个兜底机制
     */
    private fun startSecurityRule() {
        // 避免重复启动
        stopSecurityRule()
        LogUtil.i(TAG, "启动安全兜底机制")
        // Each tick increments timeNum first. With ruleNum = 5, the check timeNum > ruleNum first
        // holds on the sixth tick.
        safeTimer.start(object : SafeTimerUtil.TimerCallback {
            override fun onTimerTick() {
                LogUtil.d(
                    "Dragon",
                    "每秒触发一次的回调，timeNum = $timeNum，ruleNum = $ruleNum"
                ) //一直是每秒触发一次的
                ++timeNum
                if (timeNum > ruleNum) {
                    LogUtil.d(TAG, "命中安全兜底机制")
                    when (securityEnum) {
                        // 开始后，时长未能连通长时间
                        SecurityEnum.START -> {
                            LogUtil.e(TAG, "开始识别，但链接长时间未建立，故停止识别")
                            try {
                                // The stop is attempted for the START state; a start error is
                                // raised only if the connection never reported that it started.
                                val res = nui_instance.stopDialog()
                                LogUtil.i(TAG, "timeout stop dialog $res end")
                                if (!isStarted) {
                                    onStartError?.invoke("开始识别，但链接长时间未建立，故停止识别")
                                }
                            } catch (e: Exception) {
                                LogUtil.e(TAG, "倒计时超时结束异常：${e.message}")
                            }
                        }
                        // 识别中，时长未能返回结束（逻辑上永远不会触发）
                        SecurityEnum.RECOGNIZE -> {
                            LogUtil.e(TAG, "识别过程超时（逻辑上永远不会触发）：${recognizeResultBean.getResultString()}")
                            try {
                                nui_instance.stopDialog().let { res ->
                                    LogUtil.i(TAG, "timeout stop dialog $res end")
                                }
                            } catch (e: Exception) {
                                LogUtil.e(TAG, "倒计时超时结束异常：${e.message}")
                            }
                            // A RECOGNIZE timeout delivers the collected text as SUCCESS, just
                            // like a normal completion, after asking the engine to stop.
                            endTime = System.currentTimeMillis()
                            cancelCountDown()
                            result(
                                ALiRecognizeResult.builder(
                                    config,
                                    recognizeResultBean.getResultString(),
                                    IRecognizeResult.ResultStatus.SUCCESS
                                ).setDurationMs(disposeDurationMs()).build()
                            )
                        }
                        // 停止后，时长未收到结束
                        SecurityEnum.STOP -> {
                            LogUtil.e(TAG, "识别结束超时：${recognizeResultBean.getResultString()}")
                            // In the STOP state no further stop is sent, because finish already
                            // sent one; the text collected so far is delivered as SUCCESS.
                            endTime = System.currentTimeMillis()
                            cancelCountDown()
                            result(
                                ALiRecognizeResult.builder(
                                    config,
                                    recognizeResultBean.getResultString(),
                                    IRecognizeResult.ResultStatus.SUCCESS
                                ).setDurationMs(disposeDurationMs()).build()
                            )
                        }
                        // 置空里无需额外处理，兜底机制停止
                        SecurityEnum.DEFAULT -> {}
                    }
                    // 停止兜底
                    stopSecurityRule()
                }
            }
        })
        // Called after safeTimer.start, so the count and threshold are set for START;
        // DEFAULT_SECURITY_TIME gives about six ticks to reach a working connection.
        notifyRule(SecurityEnum.START)
    }

    /**
     * 状态切换时，调用一次，用于切换当前策略标识
     */
    private fun notifyRule(securityEnum: SecurityEnum) {
        LogUtil.i(TAG, "安全兜底机制，执行状态变化:$securityEnum")
        // Every state change restarts the count at zero. A late transition therefore grants the
        // full new window rather than the time left in the old one.
        this.securityEnum = securityEnum
        when (securityEnum) {
            SecurityEnum.START -> {
                ruleNum = DEFAULT_SECURITY_TIME
                timeNum = 0
            }
            // 准备停止
            SecurityEnum.STOP -> {
                ruleNum = DEFAULT_SECURITY_TIME
                timeNum = 0
            }
            // 识别中，则根据需求时长进行定制化
            SecurityEnum.RECOGNIZE -> {
                // 录制时长 + 5s(留一些时间，一直到识别停止)，未配置时长则为5s
                val durationTicks = config.complete.run {
                    (this > 0).yes { this / 1000 + 5 }.otherwise { 5 }
                }
                timeNum = 0
                // Integer division drops the fraction of a second: complete = 1500 gives 1 + 5 =
                // 6, and no time limit gives 5.
                ruleNum = durationTicks.toInt()
            }
            // 不需要安全兜底机制
            SecurityEnum.DEFAULT -> {}
        }
    }

    /**
     * 停止兜底机制
     */
    private fun stopSecurityRule() {
        LogUtil.i(TAG, "停止安全兜底机制")
        safeTimer.stop()
        // With the state at DEFAULT, any tick that still arrives matches the empty branch and does
        // nothing.
        securityEnum = SecurityEnum.DEFAULT
    }

    // </editor - fold desc="安全机制实现">

    // </editor - fold desc="安全兜底机制">


    // <editor - fold desc="伴生">

    companion object {
        /**
         * 日志Tag
         */
        private const val TAG = "【阿里语音识别】"
    }

    // </editor - fold desc="伴生">
}

/**
 * Tick threshold for the START and STOP states; with the > comparison the timeout fires on tick
 * six.
 */
private const val DEFAULT_SECURITY_TIME = 5
private const val TAG = "【阿里语音识别】"

/**
 * 获取Token,并放入参数内
 */
internal fun genDialogParams(): String {
    var dialogParams = ""
    try {
        // Passes 30 * 60L, that is 1800, along with an empty JSONObject; the returned object's
        // JSON text becomes the dialog params for startDialog.
        val dialogParam = Auth.refreshTokenIfNeed(JSONObject(), 30 * 60L)
        dialogParams = dialogParam.toString()
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    // When a JSONException is caught, the empty string is returned and startDialog receives empty
    // dialog params.
    return dialogParams
}
