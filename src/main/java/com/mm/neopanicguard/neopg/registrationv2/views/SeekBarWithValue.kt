/*
 * Renders the current progress as the seek bar's thumb: a small inflated layout gets the value as
 * text, is measured and drawn into a bitmap, and that bitmap becomes the thumb drawable. An
 * internal change listener, registered once in init, rebuilds the thumb on every progress change
 * and then forwards the event to whatever listener a caller set, so callers never replace it. An
 * optional integer or float converter changes the shown value, with the float converter taking
 * precedence.
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.mm.neopanicguard.neopg.R

/**
 * SeekBar with a dynamic thumb showing the progress value.
 * If a value converter is set, the thumb shows the converted value.
 */
class SeekBarWithValue : AppCompatSeekBar {
    var seekBarChangeListener: OnSeekBarChangeListener? = null
    /**
     * Setting this redraws the thumb at once for the current progress; if a float converter is
     * also set, the float thumb wins and this converter is not consulted.
     */
    var valueConverter: ValueConverter? = null
        set(value) {
            field = value
            thumb = if (floatValueConverter != null) getFloatThumb(progress) else getThumb(progress)
        }

    /**
     * Offscreen view, never attached to a window, re-rendered into a new bitmap for every thumb;
     * it is assigned in init before any thumb is built.
     */
    private lateinit var thumbView: View

    /**
     * Takes precedence over valueConverter in every redraw; setting it to null still goes through
     * getFloatThumb, which then shows the raw progress with one decimal, e.g. 7 as 7.0.
     */
    var floatValueConverter: FloatValueConverter? = null
        set(value) {
            field = value
            thumb = getFloatThumb(progress)
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Stores the listener only; the internal listener from init calls it after the thumb has been
     * updated.
     */
    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        this.seekBarChangeListener = l

        // Not calling super so the internal listener that redraws the thumb stays registered
    }

    private fun init(context: Context) {
        // Inflated without a parent, so the view stays detached and is sized only by the explicit
        // measure in getThumb and getFloatThumb.
        thumbView = LayoutInflater.from(context).inflate(R.layout.layout_seekbar_thumb, null, false)

        // Custom thumb
        thumb = if (floatValueConverter != null) {
            getFloatThumb(0)
        } else {
            getThumb(0)
        }

        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (floatValueConverter != null)
                    seekBar.thumb = getFloatThumb(progress)
                else seekBar.thumb = getThumb(progress)

                seekBarChangeListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekBarChangeListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekBarChangeListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    fun getThumb(progress: Int): Drawable {
        var convertedProgress = progress
        if (valueConverter != null)
            convertedProgress = valueConverter!!.convertValue(progress)

        thumbView.findViewById<TextView>(R.id.tvProgress).text = convertedProgress.toString()

        // UNSPECIFIED lets the view take its natural size for the current text, so a longer value
        // gives a wider thumb; a zero measured width or height makes createBitmap throw.
        thumbView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val measuredWidth = thumbView.measuredWidth

        val bitmap = Bitmap.createBitmap(measuredWidth, thumbView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        thumbView.layout(0, 0, thumbView.measuredWidth, thumbView.measuredHeight)
        thumbView.draw(canvas)

        return BitmapDrawable(resources, bitmap)
    }

    /**
     * Formats with the default locale, so the decimal separator may be a comma; 2.46f with digits
     * 1 gives 2.5.
     */
    fun Float.format(digits: Int) = "%.${digits}f".format(this)
    /**
     * Same rendering as getThumb but shows a Float with one decimal, e.g. a converter mapping
     * progress 5 to 0.5f displays 0.5.
     */
    fun getFloatThumb(progress: Int): Drawable {
        var convertedProgress = progress.toFloat()
        if (floatValueConverter != null)
            convertedProgress = floatValueConverter!!.convertValue(progress)

        thumbView.findViewById<TextView>(R.id.tvProgress).text = convertedProgress.format(1)

        thumbView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val measuredWidth = thumbView.measuredWidth

        val bitmap = Bitmap.createBitmap(measuredWidth, thumbView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        thumbView.layout(0, 0, thumbView.measuredWidth, thumbView.measuredHeight)
        thumbView.draw(canvas)

        return BitmapDrawable(resources, bitmap)
    }


    /**
     * Maps raw progress to the integer shown on the thumb; the seek bar's own progress is
     * unchanged.
     */
    interface ValueConverter {
        fun convertValue(value: Int): Int
    }

    interface FloatValueConverter {
        fun convertValue(value: Int): Float
    }
}
