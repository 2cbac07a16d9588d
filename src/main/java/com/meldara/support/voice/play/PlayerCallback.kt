package com.meldara.support.voice.play

/**
 * Listener for playback events: enqueue, start, progress, item change, pause, resume, wait and
 * status result. No method has a default body, so implementers must override all eight.
 */
interface PlayerCallback {
    /**
     * 内容加入播放队列
     * @param text String 播放内容
     * @param utteranceId String 播放内容id
     */
    fun onAddEnqueue(text: String, utteranceId: String)

    /**
     * 播放开始
     */
    fun onPlayStart()

    /**
     * 播放进度回调
     * @param currentWord String 当前播放内容
     * @param currentIndex Int 当前播放的进度
     */
    fun onPlayProgress(currentWord: String, currentIndex: Int)

    /**
     * 播放需要更换
     * @param text String 播放内容
     * @param utteranceId String 播放内容id
     */
    fun onPlayNext(text: String, utteranceId: String, allPlayCount: Int)

    /**
     * 播放暂停
     */
    fun onPlayPause()

    /**
     * 播放继续
     */
    fun onPlayResume()


    /**
     * 播放等待
     * @param msg String 等待原因说明
     */
    fun onPlayWait(msg: String)

    /**
     * 播放状态回调
     * @param code Int 结果代码
     * @param msg String 结果信息
     */
    fun onResult(code: Int, msg: String)

}
