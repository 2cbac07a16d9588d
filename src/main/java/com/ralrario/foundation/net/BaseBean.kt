/*
 * Response envelope with a code, message and typed payload; the setters are private, so other code
 * only reads them.
 */
package com.ralrario.foundation.net

/**
 * 基础数据Bean
 *
 */
open class BaseBean<T> {
    var code: Int? = null
        private set
    var msg: String? = null
        private set
    var data: T? = null
        private set

    /**
     * A null code counts as failure, not success.
     */
    val isSuccess: Boolean
        get() = code != null && code == 0

    override fun toString(): String {
        return "BaseBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}'
    }
}
