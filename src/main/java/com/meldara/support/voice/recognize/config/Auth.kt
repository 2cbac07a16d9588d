/*
 * Holds recognition credentials in one process-wide object and turns them into the JSON ticket the
 * recognizer needs. Callers set the values that apply through the setters, then call getTicket
 * with the matching method, and refreshTokenIfNeed copies the current token into later dialog
 * parameters. Each value stays until it is set again, and the new value applies to every caller.
 */
package com.meldara.support.voice.recognize.config

import com.alibaba.fastjson.JSONObject

/**
 * 阿里语音识别鉴权：保存设置进来的 appkey / token / AccessKey，拼出NUI初始化所需的票据
 */
object Auth {

    /**
     * 获取票据的方式，与 ALiRecognizeConfig.resolveGetTicketMethod 的判断对应
     */
    enum class GetTicketMethod {
        /** 由服务端下发token（token 经 setToken 传入） */
        GET_TOKEN_FROM_SERVER_FOR_ONLINE_FEATURES,
        /** 客户端直接持有token */
        GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES,
        /** 客户端持有 AccessKey */
        GET_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES,
        /** 客户端持有 STS 临时 AccessKey */
        GET_STS_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES
    }

    /**
     * Every credential starts empty, and getTicket treats empty as not set when it decides whether
     * to add app_key or token.
     */
    private var appKey = ""
    private var token = ""
    private var accessKey = ""
    private var accessKeySecret = ""
    private var stsToken = ""

    fun setAppKey(appKey: String) {
        this.appKey = appKey
    }

    fun setToken(token: String) {
        this.token = token
    }

    fun setAccessKey(accessKey: String) {
        this.accessKey = accessKey
    }

    fun setAccessKeySecret(accessKeySecret: String) {
        this.accessKeySecret = accessKeySecret
    }

    fun setStsToken(stsToken: String) {
        this.stsToken = stsToken
    }

    /**
     * 按获取方式拼出票据：app_key、token（已设置时），AccessKey 方式另带 ak_id / ak_secret，
     * STS 方式再带 sts_token。未设置token时票据里没有 token，由调用方判定为无效凭证。
     */
    fun getTicket(method: GetTicketMethod): JSONObject {
        val ticket = JSONObject()
        if (appKey.isNotEmpty()) ticket["app_key"] = appKey
        if (token.isNotEmpty()) ticket["token"] = token
        if (method == GetTicketMethod.GET_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES ||
            method == GetTicketMethod.GET_STS_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES
        ) {
            // The key pair is written without the emptiness check used above, so both AccessKey
            // methods always put ak_id and ak_secret in the ticket.
            ticket["ak_id"] = accessKey
            ticket["ak_secret"] = accessKeySecret
            if (method == GetTicketMethod.GET_STS_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES) {
                ticket["sts_token"] = stsToken
            }
        }
        return ticket
    }

    /**
     * 对话参数里带上当前token。token由调用方下发，不带过期时间，未过期即沿用；
     * 没有token时原样返回，NUI沿用初始化时的token。
     *
     * @param distanceExpireTime 距过期多少秒内需要刷新
     */
    fun refreshTokenIfNeed(json: JSONObject, distanceExpireTime: Long): JSONObject {
        // The passed object is changed in place and also returned, so the caller's own reference
        // gets the token too.
        if (token.isNotEmpty()) json["token"] = token
        return json
    }
}
