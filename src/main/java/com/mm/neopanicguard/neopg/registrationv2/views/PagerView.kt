/*
 * Draws a row of dots centred in the view, one per page. Each setter stores its value and calls
 * invalidate, so the setters can be called in any order. Every redraw reads the page count, the
 * current page and the paint colour.
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Page indicator: one dot per page, the current one filled, the others outlined in the same
 * colour.
 */
class PagerView : View {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var totalPages = 0
    private var currentPage = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setTotalPages(total: Int) {
        totalPages = total
        invalidate()
    }

    fun setCurrentPage(page: Int) {
        currentPage = page
        invalidate()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (totalPages <= 0) return
        // The radius is 80% of half the height, which leaves a margin above and below the dots.
        // For example, a height of 20 px gives a radius of 8 and a step of 24 between dot centres.
        val radius = height / 2f * 0.8f
        val step = radius * 3
        // Starts at the first dot centre so the whole row is centred. For example, width 100 with
        // 3 pages and step 24 gives x = (100 - 48) / 2 = 26, then 50, then 74.
        var x = (width - step * (totalPages - 1)) / 2f
        for (page in 0 until totalPages) {
            // A currentPage outside 0 until totalPages leaves every dot outlined.
            paint.style = if (page == currentPage) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(x, height / 2f, radius, paint)
            x += step
        }
    }
}
