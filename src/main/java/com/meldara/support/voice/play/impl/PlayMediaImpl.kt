/*
 * Plays a voice file through one Android MediaPlayer on behalf of the base class's playback flow.
 * initPlayer creates the player and wires listeners that pass preparation, completion and errors
 * to base-class hooks. playVoice resets the player, loads the file, applies the speed where
 * supported and prepares it, and the prepared listener then starts playback. stopVoice releases
 * the player and clears it, so initPlayer must run again before the next playVoice. mathIndex maps
 * the playback position onto the current text through the base class.
 */
package com.meldara.support.voice.play.impl

import android.media.AudioManager
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import com.meldara.support.voice.VoiceCommon.VoiceResultCode
import com.meldara.support.voice.play.PlayDataBean
import java.io.FileInputStream
import java.io.IOException

open class PlayMediaImpl: PlayBaseImpl() {

    /**
     * One player is reused across plays; after stopVoice it is null, which turns pause, resume and
     * mathIndex into no-ops.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var fis: FileInputStream? = null

    override fun initPlayer(){
        initMediaPlayer()
    }

    @Throws(IOException::class)
    override fun playVoice(dataBean: PlayDataBean) {
        // reset() returns the player to the idle state, the only state that accepts
        // setDataSource(), so each call can load a new file into the same player.
        mediaPlayer!!.reset()
        fis = FileInputStream(dataBean.file)
        try {
            mediaPlayer!!.setDataSource(fis!!.fd, 0, fis!!.available().toLong())
            // PlaybackParams and the playbackParams setter exist only from API 23, so older
            // devices play at normal speed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val params = PlaybackParams()
                params.speed = dataBean.speed
                mediaPlayer!!.playbackParams = params
            }
            // Blocks until the file is prepared; playback is started by the prepared listener, not
            // here.
            mediaPlayer!!.prepare()
        } finally {
            // Closing the descriptor once setDataSource() has returned leaves the player's own
            // reference intact. It is closed when they fail too.
            fis!!.close()
        }
    }

    override fun pauseVoice() {
        if(mediaPlayer != null)mediaPlayer!!.pause()
    }

    override fun resumeVoice() {
        if(mediaPlayer != null)mediaPlayer!!.start()
    }

    override fun stopVoice() {
        if (mediaPlayer != null) {
            // stop() throws in the idle and error states, where there is nothing to stop.
            try {
                mediaPlayer!!.stop()
            } catch (_: IllegalStateException) {
            }
        }
        if(mediaPlayer != null)mediaPlayer!!.release()
        mediaPlayer = null
    }

    override fun mathIndex(): Int{
        // Returns 0 unless the player exists, is playing and reports a nonzero duration; otherwise
        // position and duration in milliseconds go to mathTextIndex with the current bean's text,
        // or an empty string when there is no bean.
        return if(mediaPlayer != null && mediaPlayer!!.isPlaying && mediaPlayer!!.duration != 0){
            val duration = mediaPlayer!!.duration
            val position = mediaPlayer!!.currentPosition
            var text = ""
            val dataBean = currentDataBean
            if(dataBean != null)text = dataBean.text ?: ""
            mathTextIndex(text, position, duration)
        }else{
            0
        }
    }

    private var mOnCompletionListener: MediaPlayer.OnCompletionListener? = null
    private var mOnErrorListener: MediaPlayer.OnErrorListener? = null
    private var mOnPreparedListener: MediaPlayer.OnPreparedListener? = null
    /**
     * Listeners are built once and reused; a player is created only when none exists, so a second
     * initPlayer call keeps the current player and its state.
     */
    private fun initMediaPlayer(){
        //注册监听
        if(this.mOnCompletionListener == null)
            mOnCompletionListener = object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(player: MediaPlayer) {
                    finishPlay()
                }
            }
        if(this.mOnErrorListener == null)
            mOnErrorListener = object : MediaPlayer.OnErrorListener {
                override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                    errorPlay(VoiceResultCode.PLAY_MEDIA_PLAYER_ERROR, "播放异常回调：what = $what, extra = $extra")
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // finishPlay follows errorPlay.
                    return false
                }
            }
        if(this.mOnPreparedListener == null)
            mOnPreparedListener = object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(player: MediaPlayer?) {
                    // The base class is notified first, then playback starts.
                    startedPlay()
                    player?.start()
                }
            }
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            // STREAM_MUSIC ties output to the media volume.
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.isLooping = false
            mediaPlayer?.setOnCompletionListener(mOnCompletionListener!!)
            mediaPlayer?.setOnErrorListener(mOnErrorListener!!)
            mediaPlayer?.setOnPreparedListener(mOnPreparedListener!!)
        }
    }

}
