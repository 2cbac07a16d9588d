/*
 * Carries the outcome of one recognition run (text, status, message and duration), built through
 * Builder, where message and duration default to an empty string and 0 unless set.
 */
package com.meldara.support.voice.recognize.config

import com.meldara.support.voice.recognize.IRecognizeConfig
import com.meldara.support.voice.recognize.IRecognizeResult
import com.meldara.support.voice.recognize.IRecognizeResult.ResultStatus

class ALiRecognizeResult private constructor(  override val resultStr: String ,
                                               override val status: ResultStatus ,
                                               override val msg: String ,
                                               override val durationMs: Long
): IRecognizeResult(resultStr, status ,msg ,durationMs) {

    /**
     * Only CANCEL and ERROR count as failure; any other status reads as success.
     */
    val isSuccess: Boolean get() =
        when(status){
            ResultStatus.CANCEL, ResultStatus.ERROR -> false
            else -> true
        }

    /**
     * setMsg and setDurationMs return the builder so calls can be chained before build.
     */
    class Builder(resultStr: String , status: ResultStatus) : IRecognizeResult.Builder<Builder, ALiRecognizeResult>(resultStr, status) {
        private var msg: String = ""
        private var durationMs: Long = 0L

        fun setMsg(msg: String) = apply { this.msg = msg }
        fun setDurationMs(durationMs: Long) = apply { this.durationMs = durationMs }

         /**
          * resultStr and status come from the base builder's constructor arguments.
          */
         override fun build(): ALiRecognizeResult {
            this.apply {
                return ALiRecognizeResult(
                    resultStr = resultStr,
                    status = status,
                    msg = msg,
                    durationMs = durationMs
                )
            }
        }
    }

    companion object{
        fun builder(config : IRecognizeConfig ,resultStr: String , status: ResultStatus) = Builder(resultStr , status)
    }
}
