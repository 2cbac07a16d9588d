/*
 * Sealed result of yes or no: TransferData carries the block's value, Otherwise carries none.
 */
package com.ralrario.foundation.utils

sealed class BooleanExt<out T>
