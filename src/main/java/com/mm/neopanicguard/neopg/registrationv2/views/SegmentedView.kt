/*
 * A horizontal group of up to three buttons, inflated from a layout into this LinearLayout, that
 * acts as a single-choice selector. The selection lives only in each button's selected state:
 * click handlers select exactly one button and report its index to selectionChangeListener, while
 * selectedIndex reads and writes those states directly. numberOfButtons hides the unused buttons
 * and setButtons supplies their labels.
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.mm.neopanicguard.neopg.R

/**
 * This view contains max 3 buttons.
 * You can get and set the selected button with its index. The indexes for buttons start with 0
 */
class SegmentedView : LinearLayout {
    /**
     * The initial 2 does not run the setter, so visibility starts as the layout defines it until
     * this is assigned; 3 or more shows every button and 0 hides them all.
     */
    var numberOfButtons = 2
        set(value) {
            field = value
            val buttons = arrayOf<Button>(findViewById(R.id.button1), findViewById(R.id.button2), findViewById(R.id.button3))
            for (i in 0..2) {
                buttons[i].visibility = if (i < value) View.VISIBLE else View.GONE
            }
        }

    /**
     * The getter ignores the backing field and scans the buttons, so it reflects clicks too; with
     * none of the first numberOfButtons selected it returns -1. numberOfButtons must stay within
     * 0..3 here, since the scan indexes a three-element array.
     */
    var selectedIndex = 0
        get() {
            val buttons = arrayOfNulls<Button>(3)
            buttons[0] = findViewById(R.id.button1)
            buttons[1] = findViewById(R.id.button2)
            buttons[2] = findViewById(R.id.button3)
            for (i in 0 until numberOfButtons) {
                if (buttons[i]!!.isSelected) {
                    return i
                }
            }
            return -1
        }
        set(value) {
            field = value // set the index
            val buttons = arrayOf<Button>(findViewById(R.id.button1), findViewById(R.id.button2), findViewById(R.id.button3))
            // Only the first numberOfButtons buttons change and no listener is notified; an index
            // outside that range clears them all, so the getter then returns -1.
            for (i in 0 until numberOfButtons) {
                buttons[i].isSelected = (i == value)
            }
        }

    var selectionChangeListener: SelectionChangeListener? = null

    /**
     * Needs at least two labels; a third is used only when present and any later ones are ignored.
     * Visibility is untouched, so numberOfButtons must be set separately.
     */
    fun setButtons(buttons: Array<String>) {
        findViewById<Button>(R.id.button1).text = buttons[0]
        findViewById<Button>(R.id.button2).text = buttons[1]

        if (buttons.size > 2) {
            findViewById<Button>(R.id.button3).text = buttons[2]
        }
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

    private fun init(context: Context) {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.segmented_view, this)

        // Starts with the first button selected, so selectedIndex reads 0 before any click.
        findViewById<Button>(R.id.button1).isSelected = true

        // Each handler clears the other two buttons, hidden ones included, and notifies the
        // listener even when the clicked button was already selected.
        findViewById<Button>(R.id.button1).setOnClickListener {
            findViewById<Button>(R.id.button1).isSelected = true
            findViewById<Button>(R.id.button2).isSelected = false
            findViewById<Button>(R.id.button3).isSelected = false

            selectionChangeListener?.onSelectionChanged(0)
        }

        findViewById<Button>(R.id.button2).setOnClickListener {
            findViewById<Button>(R.id.button1).isSelected = false
            findViewById<Button>(R.id.button2).isSelected = true
            findViewById<Button>(R.id.button3).isSelected = false

            selectionChangeListener?.onSelectionChanged(1)
        }

        findViewById<Button>(R.id.button3).setOnClickListener {
            findViewById<Button>(R.id.button1).isSelected = false
            findViewById<Button>(R.id.button2).isSelected = false
            findViewById<Button>(R.id.button3).isSelected = true

            selectionChangeListener?.onSelectionChanged(2)
        }
    }

    interface SelectionChangeListener {
        fun onSelectionChanged(index: Int)
    }
}
