/*
 * Converts dp to pixels using the screen density. For example, 10 dp on a display with density 3.0
 * gives 30 px.
 */
package com.ralrario.foundation.utils

import android.content.Context
import android.util.TypedValue

object DisplayUtil {

    /**
     * dp 转 px
     */
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics)
    }
}
