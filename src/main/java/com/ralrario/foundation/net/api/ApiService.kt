/*
 * Retrofit API whose one POST call sends the map as the request body and emits the latest user
 * protocol response.
 */
package com.ralrario.foundation.net.api

import com.ralrario.foundation.net.entry.AgreementDetailEntity
import io.reactivex.rxjava3.core.Observable
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("App/getLatestUserProtocol")
    fun getLatestUserProtocol(@Body map: HashMap<String, Any>): Observable<AgreementDetailEntity.ResponseBean>
}
