/*
 * Holds one value of type T as the read-only data property of a BooleanExt subtype.
 */
package com.ralrario.foundation.utils

class TransferData<T>(data:T) : BooleanExt<T>() {
    val data = data
}
