/*
 * Base for a recognition result carrying text, status, message and elapsed milliseconds, created
 * through a self-typed Builder whose subclasses implement build.
 */
package com.meldara.support.voice.recognize

abstract class IRecognizeResult protected constructor(
    /**
     * 识别内容
     */
    open val resultStr: String,
    /**
     * 识别结果状态
     */
    open val status: ResultStatus,
    /**
     * 识别返回信息
     */
    open val msg: String,
    /**
     * 识别耗时（毫秒）
     */
    open val durationMs: Long){

    /**
     * For text "hi", status SUCCESS, 120 ms and message "ok" this gives Result(resultStr='hi',
     * status=SUCCESS, took=120ms, message=ok); the status prints its enum name, not its text.
     */
    open fun toSummary() = "Result(resultStr='$resultStr', status=$status, took=${durationMs}ms, message=$msg)"

    /**
     * 可用于识别结果分类
     */
    enum class ResultStatus(val text: String) {
        /**
         * 识别成功
         */
        SUCCESS("识别成功"),
        /**
         * 取消识别
         */
        CANCEL("取消识别"),
        /**
         * 其他错误
         */
        ERROR("其他错误")
    }

    /**
     * Builder
     */
    abstract class Builder<B: Builder<B, T>, out T: IRecognizeResult>(
        protected val resultStr: String,
        protected val status: ResultStatus){
        abstract fun build(): T
    }
}
