package com.mm.neopanicguard.neopg.registrationv2.ui

import android.graphics.Outline
import android.util.TypedValue
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Outline with 16 dp rounded corners over the whole view. With clipToOutline set, the view is clipped
 * to it.
 */
class RoundedCornersOutlineProvider : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, view.resources.displayMetrics)
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
