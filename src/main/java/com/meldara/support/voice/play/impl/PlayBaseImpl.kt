/*
 * Plays a run of sentences one after another for subclasses that supply the real player through
 * initPlayer, playVoice, pauseVoice, resumeVoice, stopVoice and mathIndex. play() must come first:
 * it sets how many sentences to expect and creates the queue. Each enqueue() then stores a
 * PlayDataBean and calls playNextAudio, which starts the next sentence unless one is playing.
 * Subclasses call startedPlay when sound begins and finishPlay or errorPlay when it ends, which
 * leads to the next sentence or the final result. A 16 ms timer turns mathIndex into text-progress
 * callbacks, and the first of success, error or stop to call onResult clears the callback, so the
 * later ones report nothing.
 */
package com.meldara.support.voice.play.impl

import com.meldara.support.voice.VoiceCommon.VoiceResultCode
import com.meldara.support.voice.play.IPlay
import com.meldara.support.voice.play.PlayDataBean
import com.meldara.support.voice.play.PlayState
import com.meldara.support.voice.play.PlayerCallback
import com.ralrario.foundation.utils.LogUtil
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 功能描述:播放基类，用于之后其它播放的继承
 */
abstract class PlayBaseImpl : IPlay {
    private val TAG = "【音频播放】"
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var mPlayerCallback: PlayerCallback? = null
    private lateinit var audioQueue: BlockingQueue<PlayDataBean>
    /**
     * Total sentences announced by play(); passed unchanged to onPlayNext.
     */
    private var playCount = 0
    private var remainingPlayCount = 0//倒数第几个句子
    /**
     * Character offset inside the current sentence up to which progress has been reported; reset
     * to 0 for each new sentence.
     */
    private var currentTextIndex = 0
    /**
     * Sum of the text lengths of finished sentences, added to the in-sentence offset to give an
     * offset over the whole run; e.g. after sentences of 12 and 8 characters it is 20.
     */
    private var allCurrentTextIndex = 0
    protected var currentDataBean: PlayDataBean? = null

    // 状态：1 播放中，2 等待，3 全部完成，4 停止
    private val state = AtomicInteger(PlayState.STATE_INIT)
    /**
     * The progress timer only reports while this is set; it is cleared at the end of the run and
     * whenever the queue runs dry.
     */
    private val isPlaying =
        AtomicBoolean(false)           //当前音频是否正在播放

    @Volatile
    private var pauseFlag = false

    /**
     * Once set, enqueue drops new data, resume does nothing and playNextAudio calls errorPlay
     * again; only play() clears it.
     */
    @Volatile
    private var isExceptionCompletion = false  //当前音频播放 是否发生完成又发生异常的情况

    /**
     * Called by the subclass once audio is sounding; restarts the progress timer, which first
     * flushes the previous sentence's progress.
     */
    protected fun startedPlay() {
        isPlaying.set(true)
        startProgressTimer()
    }

    /**
     * Called by the subclass when a sentence ends normally; setting WAIT before playNextAudio
     * keeps its PLAY check from blocking the next sentence.
     */
    protected fun finishPlay() {
        LogUtil.e(TAG, "当前音频播放结束")
        this.allCurrentTextIndex += currentDataBean?.text?.length ?: 0
        deleteAudioFile(currentDataBean)
        state.set(PlayState.STATE_WAIT)
        playNextAudio()
    }

    /**
     * Ends the whole run on failure: stops the player, marks the run failed, deletes queued files,
     * reports the code and clears the callback.
     */
    protected fun errorPlay(code: Int, errorMsg: String) {
        LogUtil.e(TAG, "播放异常，code：" + code + "，Exception:" + errorMsg)
        state.set(PlayState.STATE_ERROR)
        stopVoice()
        isExceptionCompletion = true
        cancelProgressTimer()
        cleanQueueAudioFiles()
        isPlaying.set(false)
        mPlayerCallback?.onResult(code, "播放过程异常：$errorMsg")
        mPlayerCallback = null
    }

    /**
     * 全部播放完成之后执行
     */
    private fun successPlay() {
        cancelProgressTimer()
        cleanQueueAudioFiles()
        LogUtil.d(TAG, "全部播放完成：")
        isPlaying.set(false)
        state.set(PlayState.STATE_COMPLETE)
        mPlayerCallback?.onResult(VoiceResultCode.SUCCESS, "播放完成")
        mPlayerCallback = null
    }

    /**
     * 播放  Enqueue 之后的队列
     * 如果没有缓存播放完毕，则后续不播放，存入队列，暂停
     * state 状态
     */
    private fun playNextAudio() {
        // Zero means every announced sentence has already been started, so arriving here from
        // finishPlay ends the run successfully.
        if (remainingPlayCount == 0) {
            successPlay()
            return
        }
        // Records the sentence as current, restarts its progress offset and turns any exception
        // from playVoice into PLAY_RUNNING_ERROR.
        val playItem = { dataBean: PlayDataBean ->
            currentDataBean = dataBean
            currentTextIndex = 0
            try {
                playVoice(dataBean)
            } catch (e: Exception) {
                errorPlay(VoiceResultCode.PLAY_RUNNING_ERROR, e.message.toString())
            }
        }
        //正在播放的时候 不再播放下一条 --转为排队
        //放音
        if (state.get() == PlayState.STATE_PLAY) return
        if (isExceptionCompletion) {
            errorPlay(VoiceResultCode.PLAY_ALREADY_ABNORMAL, "播放已经异常，无法再继续执行：")
            return
        }
        // A pause made while in WAIT state ends the run here as soon as the next sentence is
        // enqueued.
        if (pauseFlag) {
            errorPlay(VoiceResultCode.PLAY_ALREADY_ABNORMAL, "播放已经暂停：")
            return
        }
        // State is set to PLAY before polling, so another playNextAudio call made meanwhile
        // returns at the PLAY check instead of starting a second sentence.
        state.set(PlayState.STATE_PLAY)
        // Waits up to 100 ms; if nothing is queued, state drops back to WAIT and the next enqueue
        // restarts playback.
        val dataBean = audioQueue.poll(100, TimeUnit.MILLISECONDS)
        if (dataBean != null) {
            mPlayerCallback?.onPlayNext(dataBean.text, dataBean.utteranceId, playCount)
        } else {
            state.set(PlayState.STATE_WAIT)
            isPlaying.set(false)
            mPlayerCallback?.onPlayWait("倒数第(" + remainingPlayCount + ")句")
            return
        }
        // Decremented only when a sentence is actually taken, so remainingPlayCount always equals
        // the sentences not yet started.
        remainingPlayCount--
        playItem(dataBean)
    }


    /**
     * Needs play() first, since the queue is created there.
     */
    override fun enqueue(dataBean: PlayDataBean) {
        mPlayerCallback?.onAddEnqueue(dataBean.text, dataBean.utteranceId)
        // The queue never holds more than the sentences not yet started; e.g. with playCount 3 and
        // none started, a fourth enqueue finds size 3 >= 3 and ends the run. This also keeps put
        // below the queue's capacity, so it does not block.
        if (audioQueue.size >= remainingPlayCount) {
            errorPlay(VoiceResultCode.PLAY_START_BEAN_FULL, "播放队列已达到上限")
            return
        }
        //如果已经异常全部播放完成，不在接收播放
        if (isExceptionCompletion) {
            return
        }
        audioQueue.put(dataBean)
        LogUtil.e("Dragon102", "添加队列：")
        playNextAudio()
    }

    /**
     * Resets counters and flags and replaces the queue, then lets the subclass prepare its player
     * before any enqueue.
     */
    override fun play(playCount: Int, callback: PlayerCallback) {
        var playCount = playCount
        LogUtil.d(TAG, "开始播放：playCount = $playCount")
        this.playCount = playCount
        this.remainingPlayCount = this.playCount
        // A new play starts from text offset 0, with no failure or pause left from an earlier one.
        this.allCurrentTextIndex = 0
        isExceptionCompletion = false
        pauseFlag = false
        // Capacity is playCount + 5; e.g. 10 sentences give a queue of 15.
        playCount += 5
        audioQueue = ArrayBlockingQueue(playCount)
        mPlayerCallback = callback
        mPlayerCallback?.onPlayStart()
        //设定当前状态为等待状态
        state.set(PlayState.STATE_WAIT)
        initPlayer()
    }

    /**
     * Only a run that is playing or waiting can be paused; after completion, error or stop this
     * does nothing.
     */
    override fun pause() {
        LogUtil.d(TAG, "pause：")
        if (state.get() != PlayState.STATE_PLAY && state.get() != PlayState.STATE_WAIT) return
        pauseFlag = true
        pauseVoice()
        mPlayerCallback?.onPlayPause()
    }

    override fun resume() {
        LogUtil.d(TAG, "resume：")
        if (!pauseFlag) return
        if (isExceptionCompletion) return
        pauseFlag = false
        // Only a sentence that is playing is resumed. While waiting for the next sentence the
        // player has completed, and starting it again would replay that sentence.
        if (state.get() == PlayState.STATE_PLAY) resumeVoice()
        mPlayerCallback?.onPlayResume()
    }

    /**
     * Ends the run on request whatever its state, reporting PLAY_STOP and clearing the callback.
     */
    override fun stop() {
        LogUtil.d(TAG, "stop：")
        stopVoice()
        state.set(4)
        isPlaying.set(false)
        cancelProgressTimer()
        cleanQueueAudioFiles()
        mPlayerCallback?.onResult(VoiceResultCode.PLAY_STOP, "主动停止播放")
        mPlayerCallback = null
    }

    /**
     * 清楚文件的队列
     */
    private fun cleanQueueAudioFiles() {
        // Before the first play there is no queue to clean.
        if (!this::audioQueue.isInitialized) return
        try {
            // Deletes each queued sentence's file; the loop stops early if a poll times out after
            // 200 ms, and clear() then drops what is left.
            while (audioQueue.size >= 1) {
                val dataBean = audioQueue.poll(200, TimeUnit.MILLISECONDS)
                deleteAudioFile(dataBean)
                if (dataBean == null) break
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
            LogUtil.e(TAG, "io Exception:$e")
        }
        audioQueue.clear()
    }

    //移除音频文件文件
    private fun deleteAudioFile(dataBean: PlayDataBean?) {
        // Only beans flagged isDeleteFlags lose their file; a failed delete is only logged.
        if (dataBean != null) {
            if (!dataBean.isDeleteFlags) return
            if (dataBean.file.exists()) {
                val delete = dataBean.file.delete()
                if (!delete) {
                    LogUtil.e(TAG, "remove file " + dataBean.file.name + " fail")
                }
            }
        }
    }

    //拿到类似于 【当前倒数第二句 下标为20】  return 20
    protected abstract fun mathIndex(): Int

    /**
     * Flushes one last progress update before stopping, so text up to the player's final position
     * is still reported.
     */
    private fun cancelProgressTimer() {
        notifyPlayProgress()

        if (timer != null) {
            timer!!.cancel()
        }

        timer = null

        if (timerTask != null) {
            timerTask!!.cancel()
        }

        timerTask = null
    }

    /**
     * 开始计时器
     */
    private fun startProgressTimer() {
        cancelProgressTimer()
        timer = Timer()
        timerTask = object : TimerTask() {
            override fun run() {
                if (isPlaying.get() && !pauseFlag) {
                    notifyPlayProgress()
                }
            }
        }
        // Runs at once, then every 16 ms, on the Timer's own thread.
        timer?.schedule(timerTask!!, 0, 16) //一秒60帧  1000/60=16ms 刷新一次
    }

    /**
     * 播放进度
     */
    private fun notifyPlayProgress() {
        try {
            if (mPlayerCallback == null) return
            val allCurrentText = currentDataBean?.text ?: ""
            val tempCurrentTextIndex = mathIndex()
            // Nothing is reported unless the index has moved forward and still lies within the
            // sentence, which also keeps substring from throwing.
            if (currentTextIndex >= tempCurrentTextIndex || tempCurrentTextIndex > allCurrentText.length) return
            val currentText =
                allCurrentText.substring(currentTextIndex, tempCurrentTextIndex)
            // E.g. with 20 characters finished earlier and the index now 5, this reports the text
            // from the last index up to 5 and an overall offset of 25.
            val overallTextIndex = tempCurrentTextIndex + allCurrentTextIndex
            currentTextIndex = tempCurrentTextIndex
            mPlayerCallback!!.onPlayProgress(currentText, overallTextIndex)
        } catch (e: Exception) {
            LogUtil.i("Dragon_error", "MediaPlayerTimer Exception:$e")
        }
    }

    /**
     * 数学模型
     */
    protected fun mathTextIndex(text: String, currentPosition: Int, duration: Int): Int {
        // Maps elapsed time to a character index in proportion; e.g. a 10-character text at 1500
        // of 3000 ms gives 10 * 1500 / 3000 = 5. A duration of zero or less, or an empty text,
        // gives 0.
        return if (duration <= 0 || text.isEmpty()) {
            0
        } else text.length * currentPosition / duration
    }

    /**
     * 初始化
     */
    protected abstract fun initPlayer()

    /**
     * 停止或者暂停
     */
    protected abstract fun stopVoice()
    protected abstract fun pauseVoice()
    protected abstract fun resumeVoice()
    /**
     * 播放音频数据
     */
    @Throws(IOException::class)
    protected abstract fun playVoice(dataBean: PlayDataBean)
}
