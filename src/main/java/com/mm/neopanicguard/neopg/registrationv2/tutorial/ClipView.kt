/*
 * Draws a full-size overlay in the tutorial background colour with circular holes cut out of it,
 * so the screen below shows through each hole. Each setCircleClipRegion call adds one hole, and
 * clearClipRegions removes them all. onDraw excludes every stored circle from the canvas clip
 * before it fills the view. Taps reach tapClosure only while hide-on-tap is enabled.
 */
package com.mm.neopanicguard.neopg.registrationv2.tutorial

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Region
import android.util.AttributeSet
import android.view.View
import com.mm.neopanicguard.neopg.R

class ClipView : View {

    /**
     * Gates tap forwarding; while false, a tap is consumed by the view's own click listener and
     * has no effect.
     */
    private var hideOnTapEnabled = false
    fun setHideOnTapEnabled(enabled: Boolean) { hideOnTapEnabled = enabled }

    private var tapClosure: OnClickListener? = null
    fun setTapClosure(closure: OnClickListener?) { tapClosure = closure }

    /**
     * Holes build up across calls and are read on each onDraw until clearClipRegions empties the
     * list.
     */
    var clipPathArray = arrayListOf<Path>()

    val paint = Paint()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    private fun init(context: Context) {
        setOnClickListener {
            if (hideOnTapEnabled) {
                tapClosure?.onClick(this)
            }
        }
    }

    /**
     * size is a diameter halved with integer division, so center (100,200) with size 81 gives a
     * circle of radius 40 at (100,200).
     */
    fun setCircleClipRegion(center: Point, size: Int) {
        val clipPath = Path()
        clipPath.addCircle(
            center.x.toFloat(),
            center.y.toFloat(),
            (size / 2).toFloat(),
            Path.Direction.CCW
        )
        clipPathArray.add(clipPath)
    }

    fun clearClipRegions() {
        clipPathArray.clear()
    }

    override fun onDraw(canvas: Canvas) {
        paint.setARGB(0, 0, 0, 0)
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        for (clipPath in clipPathArray) {
            canvas.drawPaint(paint)
            // DIFFERENCE removes this circle from the clip, and the clips add up over the loop, so
            // no later draw touches any stored circle.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        }

        // The rect covers the whole view but paints only outside the holes left by the clip above.
        this.paint.color = resources.getColor(R.color.tutorialBackground)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
