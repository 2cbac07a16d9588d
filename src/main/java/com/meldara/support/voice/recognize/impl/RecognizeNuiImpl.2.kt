package com.meldara.support.voice.recognize.impl

import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.meldara.support.voice.recognize.config.Auth

private const val DEFAULT_SECURITY_TIME = 5
private const val TAG = "【阿里语音识别】"

/**
 * 获取Token,并放入参数内
 */
internal fun genDialogParams(): String {
    var dialogParams = ""
    try {
        // Rejects a JSONException, so callers receive an empty string instead of parameters.
        val dialogParam = Auth.refreshTokenIfNeed(JSONObject(), 30 * 60L)
        dialogParams = dialogParam.toString()
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return dialogParams
}
