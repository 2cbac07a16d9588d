/*
 * Assembles recognition text from finished segments and the latest partial slice. Updates count
 * only between start and finish, and reading joins the two.
 */
package com.meldara.support.voice.recognize.config

/**
 * 语音识别辅助类，用于拼接识别结果
 *
 */
class RecognizeResultBean {
    /** 是否正在识别中 */
    private var isRecognizing: Boolean = false

    /**
     * 结果分两部分：
     *      1. 已经识别出来的结果
     *      2. 滑动显示的结果
     */
    private val resultString: StringBuffer = StringBuffer()
    private var sliceString: String = ""

    /** 获取是否正在识别 */
    fun isRecognizing(): Boolean {
        return isRecognizing
    }

    /** 开始识别 */
    fun start() {
        // Clears the finished text and the pending slice of the previous session.
        isRecognizing = true
        resultString.setLength(0)
        sliceString = ""
    }

    /** 结束识别 */
    fun finish() {
        isRecognizing = false
    }

    /** 设置识别分片结果 */
    fun recognizeSlice(str: String) {
        if (isRecognizing) {
            // Each slice replaces the last: "hel" then "hello" leaves "hello".
            sliceString = str
        }
    }

    /** 识别拼接 */
    fun recognizeString(str: String) {
        if (isRecognizing) {
            // A finished segment supersedes the pending slice.
            sliceString = ""
            resultString.append(str)
        }
    }

    /** 以精确结果替换已识别结果 */
    fun recognizePrecise(str: String) {
        if (isRecognizing) {
            sliceString = ""
            // All accumulated text is discarded, not just the slice.
            resultString.setLength(0)
            resultString.append(str)
        }
    }

    /** 获取结果识别 */
    fun getResultString(): String {
        // Text stays readable after finish; a buffer of "Hi. " and slice "how" give "Hi. how".
        return resultString.toString() + sliceString
    }
}
