package com.galtavik.paction.dashboard.take10

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * GridView that does not scroll: it measures itself tall enough to show every row, so the dialog
 * around it decides the size.
 */
class TakeTenGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.gridViewStyle
) : GridView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The largest size an AT_MOST spec can carry (the top two bits hold the mode).
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
    }
}
