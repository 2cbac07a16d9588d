/*
 * The matched result of yes or no; it holds the block's value so that otherwise returns it in
 * place of its own block.
 */
package com.meldara.support.voice.utils

class TransferData<T>(val data: T) : BooleanExt<T>()
