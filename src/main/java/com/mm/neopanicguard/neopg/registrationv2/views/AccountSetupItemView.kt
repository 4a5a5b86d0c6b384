/*
 * A row for the account setup list that inflates its own layout into itself and then reads and
 * writes those children by id. Callers set the title, tick the check box through setCompleted, and
 * call setCurrent to switch between the active look (enabled, arrow shown, full opacity, blue
 * background) and the inactive look (disabled, arrow hidden, half opacity, white background).
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mm.neopanicguard.neopg.R

class AccountSetupItemView : ConstraintLayout {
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
     * Every constructor runs this. Inflating with this view as the root attaches the layout's
     * views as its children, so each findViewById below depends on it having run.
     */
    private fun init(context: Context) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.registration_account_setup_item, this)
    }

    /**
     * There is no backing field: the text is read from and written to the child text view each
     * time.
     */
    var title: CharSequence
        get() = findViewById<TextView>(R.id.textViewTitle).text
        set(title) {
            findViewById<TextView>(R.id.textViewTitle).text = title
        }

    fun setCurrent(current: Boolean) {
        isEnabled = current

        findViewById<ImageView>(R.id.imageViewArrow).visibility = View.VISIBLE.takeIf { current } ?: View.INVISIBLE

        alpha = 1.0f.takeIf { current } ?: .5f

        background =
                resources.getDrawable(if (current) R.drawable.main_registration_neon_blue_background
                        else R.drawable.main_registration_white_background)
    }

    fun setCompleted(completed: Boolean) {
        findViewById<CheckBox>(R.id.checkBox).isChecked = completed
    }
}
