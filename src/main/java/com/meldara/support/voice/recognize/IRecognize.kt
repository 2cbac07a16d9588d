/*
 * Speech recognizer contract: config sets it up, start streams recognition with callbacks until
 * finish or cancel, setVoiceData hands over audio recorded earlier, and destroy ends it.
 */
package com.meldara.support.voice.recognize

interface IRecognize {

    fun config(config: IRecognizeConfig)

    /**
     * 录音中识别
     * 可用于实时录音转文字
     */
    fun start(onStartError: (error: String) -> Unit,
              onStart: () -> Unit,
              onRecognized: (resultStr: String) -> Unit,
              onResult: (result: IRecognizeResult, resultStatus: Int, message: String) -> Unit): String
    fun cancel()
    fun finish(onResult: (resultStatus: Int, message: String) -> Unit)

    /**
     * 结束录音后识别
     * 可用于输出音频文件、上传等识别功能
     */
    fun setVoiceData(data: ByteArray?, streamRolesList: ArrayList<String>)

    fun destroy()
}
