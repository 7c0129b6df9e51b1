/*
 * Draws dot page indicators over the bottom of the carousel's RecyclerView: one dot for each page
 * except the last, plus the dot for the first visible page redrawn in the highlight color. The two
 * drawing helpers share one Paint and set its color before drawing.
 */
package com.galtavik.paction.apptour

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CirclePageIndicatorDecoration(
    private val highLightColor: Int,
    private val inActiveColor: Int
) : RecyclerView.ItemDecoration() {

    companion object {
        /**
         * Screen density, read once. Every size below is a dp value times this, so a density of
         * 2.0 makes 16 dp equal 32 px.
         */
        private val DP = Resources.getSystem().displayMetrics.density
    }

    private val indicatorHeight = (DP * 25).toInt()

    private val indicatorStrokeWidth = DP * 2

    private val indicatorItemLength = DP * 16

    private val indicatorItemPadding = DP * 4


    private val paint: Paint


    init {
        paint = Paint()
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = indicatorStrokeWidth
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }


    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)

        // The final page repeats the first and gets no dot of its own, so five pages give four
        // dots.
        val itemCount = parent.adapter!!.itemCount - 1

        // Paint inactive indicators.
        val totalLengths = indicatorItemLength * itemCount
        // Gaps sit only between dots, and coerceAtLeast keeps the gap count at zero when itemCount
        // is 0.
        val paddingBetweenItems = 0.coerceAtLeast(itemCount - 1) * indicatorItemPadding

        val indicatorTotalWidth = totalLengths + paddingBetweenItems
        // At density 2 with four dots the row is 4 * 32 + 3 * 8 = 152 px wide, so a 1080 px parent
        // starts it at 464 px.
        val indicatorStartX = (parent.width - indicatorTotalWidth) / 2.0f

        val indicatorPosY = parent.height - indicatorHeight / 2.0f

        drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount)

        // Paint active indicator.
        val lm = parent.layoutManager as LinearLayoutManager?

        val activePosition = lm!!.findFirstVisibleItemPosition()
        if (activePosition == RecyclerView.NO_POSITION) {
            return
        }
        // The last page repeats the first, so it highlights the first dot.
        drawHighlights(
            c,
            indicatorStartX,
            indicatorPosY,
            if (activePosition == itemCount) 0 else activePosition
        )
    }

    private fun drawInactiveIndicators(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        itemCount: Int
    ) {
        paint.color = inActiveColor;

        // Width of item indicator including padding.
        val itemWidth = indicatorItemLength + indicatorItemPadding

        var start = indicatorStartX
        // Each dot's centre is one item length past its slot start, with a radius of a sixth of
        // the slot. At density 2 the centres fall at 496, 536, 576 and 616 px, with a radius of
        // about 6.7 px.
        for (i in 0 until itemCount) {
            c.drawCircle(
                start + indicatorItemLength,
                indicatorPosY,
                itemWidth / 6f,
                paint
            )
            start += itemWidth
        }
    }

    private fun drawHighlights(
        c: Canvas,
        indicatorStartX: Float,
        indicatorPosY: Float,
        highlightPosition: Int
    ) {
        paint.color = highLightColor

        // Width of item indicator including padding.
        val itemWidth = indicatorItemLength + indicatorItemPadding
        // Uses the same x formula as the inactive loop, so the highlight covers the dot at
        // highlightPosition.
        c.drawCircle(
            indicatorStartX + highlightPosition * itemWidth + indicatorItemLength,
            indicatorPosY,
            itemWidth / 6f,
            paint
        )
    }
}
