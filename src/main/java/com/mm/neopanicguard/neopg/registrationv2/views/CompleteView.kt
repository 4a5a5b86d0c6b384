/*
 * Draws a horizontal progress bar as thick lines whose stroke width equals the view height: first
 * a full white track, then a blue fill sized by the ratio of currentStep to numberOfSteps.
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Rounded progress bar that highlights the part up to [currentStep] out of [numberOfSteps].
 */
class CompleteView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paintLine = Paint()

    var numberOfSteps = 4

    var currentStep = 2

    private var color = Color.WHITE

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        paintLine.color = color
        paintLine.style = Paint.Style.FILL_AND_STROKE
        paintLine.strokeWidth = height.toFloat()
        paintLine.strokeCap = Paint.Cap.ROUND

        // A round cap reaches half the stroke past each endpoint, so both ends are inset by
        // height/2 to keep the rounded track inside the view.
        canvas?.drawLine(canvas.height.toFloat() / 2, canvas.height.toFloat() / 2, canvas.width - canvas.height.toFloat() / 2, canvas.height.toFloat() / 2, paintLine)

        paintLine.color = 0xFF0FC7E8.toInt()

        if (currentStep > 0) {
            // For example, width 400, height 20, 4 steps and currentStep 2 give step 100. The
            // round part is drawn from 10 to 100, and the square part from 100 to 190.
            var step = canvas?.width?.toFloat()?.div(numberOfSteps) ?: 0f

            canvas?.drawLine(canvas.height.toFloat() / 2, canvas.height.toFloat() / 2, currentStep * step / 2, canvas.height.toFloat() / 2, paintLine)

            // The square cap adds height/2 past 190, so the fill ends flat at exactly 200 while
            // its left end stays round.
            paintLine.strokeCap = Paint.Cap.SQUARE

            canvas?.drawLine(currentStep * step / 2, canvas.height.toFloat() / 2, currentStep * step - canvas.height.toFloat() / 2, canvas.height.toFloat() / 2, paintLine)
        }
    }
}
