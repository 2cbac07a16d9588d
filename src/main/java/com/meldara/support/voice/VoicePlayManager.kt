/*
 * Runs one playback session through an IPlay player, plus an IBroadcast synthesizer when the input
 * is text. start stores both collaborators, then either queues a local file directly or asks the
 * broadcaster to synthesize text and queues each bean it hands back. pause, resume and stop act on
 * whatever start stored last. stop clears both references, so later calls do nothing until start
 * runs again. Only text playback converts the speed through getTTSVoiceRealToArg.
 */
package com.meldara.support.voice

import com.meldara.support.voice.play.IBroadcast
import com.meldara.support.voice.play.IPlay
import com.meldara.support.voice.play.PlayDataBean
import com.meldara.support.voice.play.PlayerCallback
import com.ralrario.foundation.utils.LogUtil
import java.io.File
import kotlin.math.roundToInt

/**
 * 文件描述：语音播报操作类
 */

class VoicePlayManager {
    private val TAG = "【音频】"
    /**
     * Null before start and after stop; the safe calls in pause, resume and stop depend on this.
     */
    private var playImpl: IPlay? = null
    private var broadcast: IBroadcast? = null

    /**
     * 开始
     */
    fun start(
        data: DataBean,
        voiceSpeed: Float,
        broadcast: IBroadcast,
        playImpl: IPlay,
        callback: PlayerCallback
    ) {
        // Stored before dispatch so that stop(), called from the failure callback below, reaches
        // these same instances.
        this.broadcast = broadcast
        this.playImpl = playImpl
        when (data.type) {
            VoiceCommon.PlayType.PLAY_FILE -> {
                LogUtil.d(TAG, "播放地址为：${data.data}")
                // The player is started with the fixed ID before the file is queued. The bean
                // carries the same ID as a string.
                playImpl.play(VoiceCommon.VOICE_FIRST_ID, callback)
                // The raw voiceSpeed goes into the bean here, without the conversion that text
                // playback applies.
                playImpl.enqueue(
                    PlayDataBean(
                        File(data.data),
                        data.playText,
                        voiceSpeed,
                        VoiceCommon.VOICE_FIRST_ID.toString(),
                        false,
                        data.type
                    )
                )
            }

            VoiceCommon.PlayType.PLAY_TEXT -> {
                broadcast.broadcast(
                    data.data,
                    {
                        // The broadcaster supplies the play ID through this callback, and the
                        // player starts with that ID.
                        playImpl.play(it, callback)
                    }, getTTSVoiceRealToArg(voiceSpeed)
                ) { playDataBean, errorId, msg ->
                    if (errorId == VoiceCommon.VoiceResultCode.SUCCESS && playDataBean != null) {
                        // A bean is queued only when the code is SUCCESS and the bean is non-null.
                        // SUCCESS with a null bean takes the failure branch.
                        playImpl.enqueue(playDataBean)
                    } else {
                        // The whole session is torn down before the caller hears the error. In the
                        // null-bean case the caller receives SUCCESS as the code.
                        stop()
                        callback.onResult(
                            errorId, msg
                        )
                    }
                }
            }
        }
    }

    /**
     * 暂停
     */
    fun pause() {
        playImpl?.pause()
    }

    /**
     * 继续
     */
    fun resume() {
        playImpl?.resume()
    }

    /**
     * 停止
     */
    fun stop() {
        // The player is stopped and the broadcast cancelled before both references are dropped.
        // Clearing them first would leave both still running with no way to reach them.
        playImpl?.stop()
        broadcast?.cancel()

        this.playImpl = null
        this.broadcast = null
    }

    /**
     * 语音播放速度Real转Arg
     */
    companion object {
        /** 根据实际的语音速度值，转换为可传入合成参数的语音速度值
         * 。
         * 语音速度值的映射关系：
         * * 映射区间 [0.6,0.8) 需转换到 [-2,-1) 。
         * * 映射区间 [0.8,1.0) 需转换到 [-1,0) 。
         * * 映射区间 [1.0,1.2) 需转换到 [0,1) 。
         * * 映射区间 [1.2,1.5) 需转换到 [1,2) 。
         * * 映射区间 [1.5,2.5] 需转换到 [2,6] 。
         * * @note real参数，应当为合法范围内数值，范围值为：[0.6,2.5] ，超出范围时返回默认值。
         * * @param real float，实际的语音速度值。
         * * @return 可传入TTS服务器的可用语音速度值
         * */
        fun getTTSVoiceRealToArg(real: Float): Float {
            // Out-of-range speeds fall back to VOICE_NORMAL; for example, 0.5 and 3.0 both return
            // 0f.
            if (real > 2.5 || real < 0.6) {
                LogUtil.e("Dragon", "语音合成速度无效参数：$real")
                return VoiceCommon.VOICE_NORMAL
            }
            var arg = 0.0
            when {
                // Each branch maps its speed band linearly onto its target band, with the
                // arithmetic done in Double. For example, 0.9 gives -1 + 0.1/0.2 = -0.5, and 2.0
                // gives 2 + 0.5/1.0 × 4 = 4.
                real >= 0.6 && real < 0.8 -> arg = -2 + (real - 0.6) / (0.8 - 0.6) * ((-1) - (-2))
                real >= 0.8 && real < 1.0 -> arg = -1 + (real - 0.8) / (1.0 - 0.8) * ((0) - (-1))
                real >= 1.0 && real < 1.2 -> arg = 0 + (real - 1.0) / (1.2 - 1.0) * ((1) - (0))
                real >= 1.2 && real < 1.5 -> arg = 1 + (real - 1.2) / (1.5 - 1.2) * ((2) - (1))
                real >= 1.5 && real <= 2.5 -> arg = 2 + (real - 1.5) / (2.5 - 1.5) * ((6) - (2))
                else -> {}
            }
            // Rounds to two decimals; for example, 1.3 maps to 1.3333, then 133.33, then 133, so
            // the result is 1.33.
            arg = (arg * 100).roundToInt() / 100.0
            return arg.toFloat()
        }
    }

    /**
     * 语音播放入口，需要播放对象
     * @property type 类型 ：1.文件 2.语音文本
     * @property data 数据 ： 1 文件绝对路径、2 文本数据，data不存在播放id字段，播放id作为方法传参
     */
    class DataBean(
        @VoiceCommon.PlayType
        val type: String,
        val data: String,
        val playText: String
    )
}
