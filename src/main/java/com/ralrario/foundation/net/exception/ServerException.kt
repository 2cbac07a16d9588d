/*
 * Runtime exception carrying a numeric code, which RxSubscriber maps to failure text.
 */
package com.ralrario.foundation.net.exception

class ServerException constructor(
    var code: Int,
    override var message: String) : RuntimeException() {



}
