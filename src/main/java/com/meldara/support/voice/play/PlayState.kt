/*
 * Defines five integer play states as a source-retained IntDef annotation, so lint can flag plain
 * ints outside these constants wherever the annotation marks a parameter, property, class or type.
 */
package com.meldara.support.voice.play

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.MustBeDocumented

/**
 * 播放状态枚举
 */
@IntDef(
    PlayState.STATE_INIT,
    PlayState.STATE_PLAY,
    PlayState.STATE_WAIT,
    PlayState.STATE_COMPLETE,
    PlayState.STATE_ERROR,
)
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.TYPE
)
annotation class PlayState {
    companion object {
        /**
         * Each value must stay unique, because the IntDef check tells the states apart only by
         * their number.
         */
        const val STATE_INIT = 0
        const val STATE_PLAY = 1
        const val STATE_WAIT = 2
        const val STATE_COMPLETE = 3
        const val STATE_ERROR = 4
    }
}
