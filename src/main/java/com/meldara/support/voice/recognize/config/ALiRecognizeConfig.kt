/*
 * Holds the settings for one speech recognition session and turns them into the two JSON strings
 * the recognizer needs. genInitParams passes the credentials to Auth, picks a ticket method
 * through resolveGetTicketMethod, and adds the device, URL and logging fields to the returned
 * ticket. genParams describes the audio stream. Instances come only from Builder, which fixes the
 * sample rate, format, appkey and URL and leaves the access keys and STS token empty.
 */
package com.meldara.support.voice.recognize.config

import android.text.TextUtils
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.alibaba.idst.nui.Constants
import com.meldara.support.voice.recognize.IRecognizeConfig
import com.meldara.support.voice.recognize.config.Auth.GetTicketMethod
import com.meldara.support.voice.utils.otherwise
import com.meldara.support.voice.utils.yes

data class ALiRecognizeConfig private constructor(override val g_token: String , override val complete: Long ,
                                                  /**
                                                   * 采样率
                                                   */
                                                  val mSampleRateSpin: Int,
                                                  /**
                                                   * 编码格式
                                                   */
                                                  val mFormatSpin: String,
                                                  val WAVE_FRAM_SIZE: Int,
                                                  private val g_appkey: String,
                                                  private val g_url: String,
                                                  private val g_sts_token: String,
                                                  private val g_ak: String,
                                                  private val g_sk: String,
                                                  private val device_id: String,
                                                  /**
                                                   * 是否需要保存音频
                                                   */
                                                  private val save_wav: String)
    : IRecognizeConfig(g_token ,  complete){
    /**
     * Returns the ticket as a JSON string, or an empty string when a JSONException is caught; the
     * Error thrown for a missing token or URL is not a JSONException, so it leaves this method
     * instead.
     */
    fun genInitParams(workpath: String, debug_path: String): String {
        var ret = ""
        try {
            // Empty credentials skip their Auth setter, so only the filled ones are passed on
            // before the ticket is requested.
            if (g_appkey.isNotEmpty()) {
                Auth.setAppKey(g_appkey)
            }
            if (g_token.isNotEmpty()) {
                Auth.setToken(g_token)
            }
            if (g_ak.isNotEmpty()) {
                Auth.setAccessKey(g_ak)
            }
            if (g_sk.isNotEmpty()) {
                Auth.setAccessKeySecret(g_sk)
            }
            // The STS token is handed over even when empty, as it always is from Builder.
            Auth.setStsToken(g_sts_token);
            var ticket =
                    Auth.getTicket(resolveGetTicketMethod())
            if (!ticket.containsKey("token")) {
                throw Error("未获得有效临时凭证！")
            }
            if (TextUtils.isEmpty(g_url)) {
                throw Error("目标地址获取异常！")
            }
            // These keys are written after the ticket is fetched, so they replace any entries of
            // the same name it carried.
            ticket["device_id"] = device_id
            ticket["url"] = g_url

            // 保存实时录音到文件
            ticket["save_wav"] = save_wav
            ticket["debug_path"] = debug_path
            // 50 shl 20 is 50 × 1,048,576 = 52,428,800.
            ticket["max_log_file_size"] = 50 shl 20 // 50MB
            ticket["log_track_level"] = Constants.LogLevel
                .toInt(Constants.LogLevel.LOG_LEVEL_INFO).toString()
            ticket["service_mode"] = "1"
            ret = ticket.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ret
    }

    /**
     * Builds the per-session request with intermediate results and punctuation switched on, plus
     * Builder's sample rate and format (16000 and "opus"); returns an empty string if a
     * JSONException is caught.
     */
    fun genParams(): String {
        var params: String = ""
        try {
            val nls_config = JSONObject()
            nls_config["enable_intermediate_result"] = true
            nls_config["enable_punctuation_prediction"] = true
            nls_config["sample_rate"] = mSampleRateSpin
            nls_config["sr_format"] = mFormatSpin
            val paramsJson = JSONObject()
            paramsJson["nls_config"] = nls_config
            paramsJson["service_type"] = 4
            params = paramsJson.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return params
    }

    /**
     * Later checks override earlier ones, so a client token beats an access key pair, and both
     * require a non-empty appkey. With Builder's values the appkey is set and the keys are empty,
     * so an empty g_token gives GET_TOKEN_FROM_SERVER_FOR_ONLINE_FEATURES and any other gives
     * GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES.
     */
    private fun resolveGetTicketMethod(): GetTicketMethod {
        var getTicketMethod =
            GetTicketMethod.GET_TOKEN_FROM_SERVER_FOR_ONLINE_FEATURES
        if (g_appkey.isNotEmpty()) {
            getTicketMethod =
                GetTicketMethod.GET_TOKEN_FROM_SERVER_FOR_ONLINE_FEATURES
            if (g_ak.isNotEmpty() && g_sk.isNotEmpty()) {
                getTicketMethod = if (g_sts_token.isEmpty()) {
                    GetTicketMethod.GET_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES
                } else {
                    GetTicketMethod.GET_STS_ACCESS_IN_CLIENT_FOR_ONLINE_FEATURES
                }
            }
            if (g_token.isNotEmpty()) {
                getTicketMethod =
                    GetTicketMethod.GET_TOKEN_IN_CLIENT_FOR_ONLINE_FEATURES
            }
        }
        return getTicketMethod
    }

    /**
     * g_token and complete are not declared here; build reads them from the base builder that
     * receives the constructor arguments.
     */
    class Builder(token: String, time:Long) : IRecognizeConfig.Builder<Builder, ALiRecognizeConfig>(token,time) {
        /**
         * 开发者申请的APPkey
         */
        private val ALI_APPKEY = "YOUR_APPKEY"
        /**
         * 指定访问URL
         */
        private val DEFAULT_URL = "wss://nls-gateway-ap-southeast-1.aliyuncs.com/ws/v1"
        /**
         * 采样率
         */
        private val SAMPLE_RATESPIN = 16000
        /**
         * 编码格式
         */
        private val FORMAT_SPIN = "opus"
        private val SAMPLE_RATE = 16000
        private val DEFAULT_COMPLETE = 600000L //10分钟
        /**
         * 自由设定
         */
        private var USER_AGENT = "empty_device_id"

        /**
         * The value becomes device_id in the init parameters; without this call it stays
         * "empty_device_id".
         */
        fun setUserAgent(userAgent:String) = apply {
            USER_AGENT = userAgent
        }

        override fun build(): ALiRecognizeConfig {
            this.apply {
                // A complete of 0 or below falls back to 600000, so 0 gives 600000 and 5000 stays
                // 5000; WAVE_FRAM_SIZE is 16000 × 40 / 1000 = 640, and save_wav always comes out
                // as "false".
                return ALiRecognizeConfig(
                    g_token = g_token ,
                    complete = (complete <= 0L).yes { DEFAULT_COMPLETE }otherwise { complete }  ,
                    mSampleRateSpin = SAMPLE_RATESPIN ,
                    mFormatSpin = FORMAT_SPIN ,
                    WAVE_FRAM_SIZE = SAMPLE_RATE * 40 / 1000 ,
                    g_appkey = ALI_APPKEY,
                    g_url = DEFAULT_URL,
                    g_sts_token = "" ,
                    g_ak = "" ,
                    g_sk = ""  ,
                    device_id = USER_AGENT ,
                    save_wav = false.yes { "true" }otherwise { "false"}
                )
            }
        }
    }

    companion object {
        fun builder(token: String, complete: Long) = Builder(token , complete)

    }
}
