/*
 * Holds at most one active IRecognize and forwards calls to it. recognize cancels any previous
 * recognizer, configures the new one, then starts it. setVoiceData feeds audio to the current
 * recognizer. Finishing, cancelling or destroying ends the recognizer and drops both references,
 * after which canFinish is false and forwarded calls do nothing.
 */
package com.meldara.support.voice

import com.meldara.support.voice.recognize.IRecognize
import com.meldara.support.voice.recognize.IRecognizeConfig
import com.meldara.support.voice.recognize.IRecognizeResult
import java.util.ArrayList

/**
 * 文件描述：语音识别执行类
 */

class VoiceRecognizeManager {
    private var recognize: IRecognize? = null
    private var config: IRecognizeConfig? = null

    /**
     * 语言识别
     */
    fun recognize(
        config: IRecognizeConfig,
        recognize: IRecognize,
        onStartError: (errmsg: String) -> Unit,
        onStart: () -> Unit,
        onRecognized: (s: String) -> Unit,
        onResult: (recognizeResult: IRecognizeResult, code: Int, errmsg: String) -> Unit
    ) {
        // The previous recognizer is cancelled before it is replaced, so two recognizers never run
        // through this manager at once.
        this.recognize?.cancel()
        this.recognize = recognize
        this.config = config
        // Configuration must come before start. The `!!` cannot fail because config was assigned
        // on the line above.
        this.recognize?.config(this.config!!)
        this.recognize?.start(onStartError, onStart, onRecognized, onResult)
    }

    /**
     * 语言识别添加分段语音文件
     */
    fun setVoiceData(data: ByteArray?, streamRolesList: ArrayList<String>) {
        recognize?.setVoiceData(data,streamRolesList)
    }

    /**
     * 语言识别结束
     */
    fun finishRecognize(
        onResult: (code: Int, errmsg: String) -> Unit
    ) {
        // The reference is cleared right after finish is called, so the outcome arrives only
        // through onResult. Audio passed to setVoiceData afterwards is dropped.
        recognize?.finish(onResult)
        recognize = null
        config = null
    }

    /**
     * 语言识别取消
     */
    fun cancelRecognize() {
        recognize?.cancel()
        recognize = null
        config = null
    }

    /**
     * 语言识别销毁
     */
    fun destroyRecognize() {
        recognize?.destroy()
        recognize = null
        config = null
    }

    /**
     * 是否存在可结束的识别
     */
    fun canFinish(): Boolean = recognize != null
}
