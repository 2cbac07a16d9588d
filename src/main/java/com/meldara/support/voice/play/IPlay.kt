/*
 * Controls playback of queued PlayDataBean items and reports progress through a PlayerCallback.
 */
package com.meldara.support.voice.play

interface IPlay {
    fun play(playCount: Int, callback: PlayerCallback)

    fun pause()

    fun resume()

    fun stop()

    /**
     *将新的文字入队列 正常播放排在后面
     */
    fun enqueue(dataBean: PlayDataBean)

}
