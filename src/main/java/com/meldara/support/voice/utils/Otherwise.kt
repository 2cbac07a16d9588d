/*
 * Singleton no-match result; as a BooleanExt<Nothing> it fits any BooleanExt<T>.
 */
package com.meldara.support.voice.utils

object Otherwise: BooleanExt<Nothing>()
