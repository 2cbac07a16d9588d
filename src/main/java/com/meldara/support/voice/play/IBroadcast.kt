package com.meldara.support.voice.play

/**
 * 播报功能接口
 */
interface IBroadcast {


    /**
     * 语音播放
     *
     * @param content String 播放内容
     * @param playCount Function1<Int, Unit> 播放次数回调
     * @param voiceSpeed Float 语速
     * @param onResult Function3<PlayDataBean, Int, String, Unit> 播放过程反馈信息
     * arg1 PlayDataBean 播放数据， arg2 Int 结果代码， arg3 String 结果信息
     */
    fun broadcast(
        content: String,
        playCount: ((Int) -> Unit),
        voiceSpeed: Float,
        onResult: (PlayDataBean, Int, String) -> Unit
    )

    /**
     *取消播报
     */
    fun cancel()
}
