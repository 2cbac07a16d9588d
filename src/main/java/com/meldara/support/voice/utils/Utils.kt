/*
 * Helpers for speech recognition that create a directory tree and turn a recognizer return code
 * into a log line.
 */
package com.meldara.support.voice.utils

import java.io.File

/**
 * 语音识别辅助方法
 */
object Utils {

    /**
     * 创建目录（含上级目录）
     *
     * @return 目录已存在或创建成功
     */
    fun createDir(path: String): Boolean {
        val dir = File(path)
        // A path that already exists as a regular file is not a directory, and mkdirs fails on it,
        // so the result is false.
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * NUI 返回码对应的说明
     *
     * @param code NUI 返回码
     * @param step 出错的步骤，如 init
     */
    fun getMsgWithErrorCode(code: Int, step: String): String {
        val msg = when (code) {
            0 -> "成功"
            240002 -> "非法参数"
            240003 -> "初始化参数非法"
            240004 -> "缺少必须参数"
            240006 -> "未定义事件回调"
            240011 -> "SDK未正确初始化"
            240012 -> "重复调用SDK初始化接口"
            240013 -> "内部对话状态错误"
            else -> "未知错误"
        }
        // For code 240012 at step init, the line names the step, the code and the
        // repeated-initialization text, and unlisted codes get the unknown-error text.
        return "$step 返回 $code：$msg"
    }
}
