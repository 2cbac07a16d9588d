/*
 * Bundles the endpoint path, the request parameters and the response shape for fetching the latest
 * user protocol list. The response data holds a version id and a list of protocol entries, and
 * every field may be null.
 */
package com.ralrario.foundation.net.entry

import com.ralrario.foundation.net.BaseBean

import java.util.ArrayList
import java.util.HashMap

object AgreementDetailEntity {
    const val URL = "App/getLatestUserProtocol"

    class BodyBean {
        /**
         * The request sends no parameters, so a fresh empty map is returned on each call.
         */
        fun parameter(): HashMap<String, Any> {
            return hashMapOf()
        }
    }

    class ResponseBean : BaseBean<ResponseBean.DataBean>() {
        data class DataBean(
            val versionId: String?,
            val protocolList: ArrayList<AgreementDetail>?
        )

        data class AgreementDetail(
            val protocolName: String?,
            val protocol: String?,
            val businessType: Int?,
            val isUpdate: Int?
        )
    }
}
