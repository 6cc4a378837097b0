/*
 * Picks black or white, whichever reads better on a given background colour.
 */
package com.ixmerex.fan.app.utils

import android.graphics.Color
import androidx.core.graphics.ColorUtils

object DynamicColorUtil {
    @JvmStatic
    fun BestContrastingColor(color: Int): Int =
        if (ColorUtils.calculateContrast(Color.WHITE, color or 0xFF000000.toInt()) >=
            ColorUtils.calculateContrast(Color.BLACK, color or 0xFF000000.toInt())) Color.WHITE else Color.BLACK
}
