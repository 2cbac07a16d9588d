/*
 * Base for recognizer settings holding g_token and complete, built through a self-typed Builder
 * whose build returns the concrete config subtype.
 */
package com.meldara.support.voice.recognize

abstract class IRecognizeConfig protected constructor(
    open val g_token: String,
    open val complete: Long) {

    /**
     * Builder
     */
    abstract class Builder<B: Builder<B, T>, out T: IRecognizeConfig>(
        protected val g_token: String,
        protected val complete: Long){
        abstract fun build(): T
    }
}
