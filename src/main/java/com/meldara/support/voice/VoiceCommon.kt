/*
 * Gathers the constants shared by the voice playback and recognition code: millisecond durations,
 * a default speed argument, two source-only annotation types and a punctuation-stripping
 * extension. The annotations limit String and Int parameters to the constants listed here, so lint
 * can flag other values. VoicePlayManager uses VOICE_FIRST_ID as the play ID for file playback and
 * VOICE_NORMAL as the fallback speed argument. It compares broadcast results against
 * VoiceResultCode.SUCCESS.
 */
package com.meldara.support.voice

import androidx.annotation.IntDef
import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Every value is a compile-time constant, and the durations are in milliseconds.
 * VOICE_SILENCE_TIMEOUT_5000 is an Int while the other durations are Long, so callers must match
 * the parameter type they pass it to.
 */
object VoiceCommon {
    /** 分段语音相同ID 识别、播放起始位置 */
    const val VOICE_FIRST_ID = 1

    /** 语音播放速度默认值 */
    const val VOICE_NORMAL = 0f

    /** 语音播放定长5000 */
    const val VOICE_LENGTH_5000 = 5000L

    /** 语音播放定长60s */
    const val VOICE_LENGTH_60000 = 60000L

    /** 语音识别获取到开始说话后沉默等待默认值 5s */
    const val VOICE_SILENCE_TIMEOUT_5000 = 5000

    /** 获取到开始说话后300ms停止说话自动结束识别 */
    const val VOICE_LENGTH_ANSWER = 300L

    /**
     * 语音播放的类型
     */
    @StringDef(
        PlayType.PLAY_FILE,
        PlayType.PLAY_TEXT
    )
    /**
     * These targets allow the annotation on parameters, properties, classes and type uses, for
     * example VoicePlayManager.DataBean.type.
     */
    @Target(
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.CLASS,
        AnnotationTarget.PROPERTY,
        AnnotationTarget.TYPE
    )
    /**
     * With SOURCE retention only build-time lint checks see the annotation, and it is absent at
     * runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    annotation class PlayType {
        /**
         * These strings are the exact values that VoicePlayManager.start matches in its when. A
         * type equal to neither makes start store its collaborators and do nothing else.
         */
        companion object {
            /** 语音播放时类型 播放文本 */
            const val PLAY_TEXT = "文本播放"

            /** 语音播放时类型 播放本地文件 */
            const val PLAY_FILE = "本地播放"
        }
    }

    /**
     * 语音播放－识别中有异常时的返回值
     */
    @IntDef(
        VoiceResultCode.SUCCESS,
        VoiceResultCode.BROADCAST_FAIL,
        VoiceResultCode.BROADCAST_FAIL_INTENT,
        VoiceResultCode.BROADCAST_CANCEL,
        VoiceResultCode.RECOGNITION_FAIL,
        VoiceResultCode.RECOGNITION_ERROR_CANT,
        VoiceResultCode.RECOGNITION_ERROR_START,
        VoiceResultCode.RECOGNITION_END_FAIL,
        VoiceResultCode.RECOGNITION_END_ALI_FAIL,
        VoiceResultCode.RECOGNITION_END_ERROR,
        VoiceResultCode.BROADCAST_ERROR_RESULT,
        VoiceResultCode.PLAY_ERROR,
        VoiceResultCode.PLAY_STOP,
        VoiceResultCode.PLAY_START_ERROR,
        VoiceResultCode.PLAY_START_BEAN_EMPTY,
        VoiceResultCode.PLAY_RUNNING_ERROR,
        VoiceResultCode.PLAY_MEDIA_PLAYER_ERROR,
        VoiceResultCode.PLAY_START_ERROR_FILE,
        VoiceResultCode.PLAY_START_BEAN_FULL,
        VoiceResultCode.PLAY_ALREADY_ABNORMAL
    )
    /**
     * Same target set as PlayType, so the two annotations can be placed in the same positions.
     */
    @Target(
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.CLASS,
        AnnotationTarget.PROPERTY,
        AnnotationTarget.TYPE
    )
    /**
     * The IntDef list above must name every code in the companion object, or lint will reject
     * valid codes. A new code has to be added in both places.
     */
    @Retention(AnnotationRetention.SOURCE)
    @MustBeDocumented
    annotation class VoiceResultCode {
        /**
         * Codes are grouped by thousands: 0 is success, 4xxx are broadcast failures, 5xxx are
         * recognition failures and 6xxx are local playback failures. Values in the 6xxx block are
         * not in declaration order; for example, PLAY_ERROR is 6009. VoicePlayManager checks only
         * for SUCCESS and passes every other code straight to the caller's callback.
         */
        companion object {
            /** 播放成功 */
            const val SUCCESS = 0

            /** 播放失败 */
            const val BROADCAST_FAIL = 4001

            /** 播放时Intent参数异常或者发声空弹窗（原生） */
            const val BROADCAST_FAIL_INTENT = 4002

            /** 播放时播放被取消（原生） */
            const val BROADCAST_CANCEL = 4003


            /** 播放时播放错误（只针对原生语音播报错误）（原生） */
            const val BROADCAST_ERROR_RESULT = 4004

            /** 识别时失败 */
            const val RECOGNITION_FAIL = 5001

            /** 识别时无法识别 */
            const val RECOGNITION_ERROR_CANT = 5002

            /** 识别时无法开始识别 */
            const val RECOGNITION_ERROR_START = 5003

            /** 识别时网络断开（原生） */
            const val RECOGNITION_END_FAIL = 5004

            /** 识别时Ali平台出错（Ali平台）（原生） */
            const val RECOGNITION_END_ALI_FAIL = 5005

            /** 识别sdk错误（原生） */
            const val RECOGNITION_END_ERROR = 5006

            /** 本地播放搭上暂停出错 */
            const val PLAY_STOP = 6001

            /** 本地播放搭上开始异常，文本下载异常 */
            const val PLAY_START_ERROR = 6002

            /** 本地播放时对象为空 */
            const val PLAY_START_BEAN_EMPTY = 6003

            /** 本地播放搭上恢复出错 */
            const val PLAY_RUNNING_ERROR = 6004

            /** 本地播放MediaPlayer出错  */
            const val PLAY_MEDIA_PLAYER_ERROR = 6005

            /** 本地播放添加对象超过限制 */
            const val PLAY_START_BEAN_FULL = 6006

            /** 本地播放已处于异常状态 */
            const val PLAY_ALREADY_ABNORMAL = 6007

            /** 本地播放搭上开始异常，文件错误 */
            const val PLAY_START_ERROR_FILE = 6008

            /** 播放时播放错误（只针对原生语音播报错误）（原生） */
            const val PLAY_ERROR = 6009
        }
    }

    /**
     * 去掉字符串当中 中英文标点符号!;,.?！；。，、？以及空格
     */
    fun String.clearPunctuation(): String = Regex("[!;,.?！；。， 、？]").replace(this, "")
}
