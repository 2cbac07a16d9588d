/*
 * A single shared BooleanExt instance parameterized with Kotlin's Nothing type.
 */
package com.ralrario.foundation.utils

object Otherwise : BooleanExt<Nothing>()
