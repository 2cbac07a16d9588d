/*
 * Resolves a color resource to its ARGB int through ContextCompat, which handles the API-level
 * differences in reading colors.
 */
package com.ralrario.foundation.utils

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ColorTools {

    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes res: Int): Int {
        return ContextCompat.getColor(context, res)
    }
}
