/*
 * Applies a fixed letter spacing to text, setting it on the paint for both measuring and drawing
 * so the measured width matches the drawn text.
 */
package com.galtavik.paction.utils

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomLetterSpacingSpan(val letterSpacing: Float) : MetricAffectingSpan() {

    override fun updateDrawState(ds: TextPaint) {

        apply(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: TextPaint) {
        paint.letterSpacing = this.letterSpacing
    }
}
