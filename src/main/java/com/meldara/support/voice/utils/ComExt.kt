/*
 * Turns a nullable Boolean into an expression chain. yes or no runs its block only on a match and
 * wraps the value in TransferData; otherwise it returns Otherwise, so the final otherwise block
 * runs instead.
 */
package com.meldara.support.voice.utils

private class ComExt

inline fun <T> Boolean?.yes(block: () -> T): BooleanExt<T> =
    if (this == true) TransferData(block()) else Otherwise

/**
 * A null receiver matches neither yes nor no, so either call then falls through to the otherwise
 * block.
 */
inline fun <T> Boolean?.no(block: () -> T): BooleanExt<T> =
    if (this == false) TransferData(block()) else Otherwise

inline infix fun <T> BooleanExt<T>.otherwise(block: () -> T): T =
    when (this) {
        is Otherwise      -> block()
        is TransferData<*> -> this.data as T
    }
