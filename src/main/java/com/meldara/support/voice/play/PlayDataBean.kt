package com.meldara.support.voice.play

import com.ralrario.foundation.utils.StringUtils as StringUtil
import java.io.File

/**
 * 播放队列数据封装对象
 *
 * @property file File 音频文件
 * @property text String 播放内容
 * @property speed Float 播放语速
 */
data class PlayDataBean(
    val file: File,
    val text: String,
    val speed: Float = 1.0F,
    val utteranceId: String,
    val isDeleteFlags: Boolean,
    val type: String = "文本播放",
) {
    /**
     * 将播放内容转成日志信息
     *
     * @param time Long 播放开始时间
     * @return String log信息内容
     */
    fun toMsgString(time: Long): String {
        // Elapsed ms; time must be a System.currentTimeMillis() reading taken at start.
        val playTime = System.currentTimeMillis() - time
        val textLength = text.length
        // Speeds are ms per character: 3000 ms over 10 chars gives 300.0. No characters gives NaN
        // or Infinity, not an exception.
        return ("播放倍率：$speed" +
                "\n播放总时长：$playTime" +
                "\n播放总内容（含标点）：$text" +
                "\n文字长度（含标点）：$textLength" +
                "\n播放速度（含标点）：${playTime / textLength.toDouble()}" +
                "\n文字长度（不含标点）：${StringUtil.wipeAllSpecialSymbol(text).length}" +
                "\n播放速度（不含标点）：${playTime / (StringUtil.wipeAllSpecialSymbol(text).length).toDouble()}" +
                "\n")
    }
}
