/*
 * A spinner that opens a multi-choice dialog when clicked and then shows the chosen labels, joined
 * by commas, as its only entry. setItems must run first, because it stores the labels, the
 * selection array and the listener. The array is kept as passed, not copied, and each toggle in
 * the dialog is written into it. The OK button cancels the dialog, so onCancel runs on both OK and
 * back. It rebuilds the one-item adapter and passes the array to the listener.
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

class MultiSpinner : AppCompatSpinner, DialogInterface.OnMultiChoiceClickListener,
    DialogInterface.OnCancelListener {
    private var items: List<String>? = null
    private var defaultText: String? = null
    private var selected = booleanArrayOf()
    private var listener: MultiSpinnerListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        if (isChecked) selected!![which] = true else selected!![which] = false
    }

    override fun onCancel(dialog: DialogInterface?) {
        // refresh text on spinner
        val spinnerBuffer = StringBuffer()
        var someUnselected = false

        // Despite its name, someUnselected becomes true as soon as any item is checked.
        for (i in items!!.indices) {
            if (selected!![i]) {
                spinnerBuffer.append(items!![i])
                spinnerBuffer.append(", ")
                someUnselected = true
            }
        }

        // With nothing checked, the spinner shows defaultText, which is the first label that was
        // true when setItems ran, or null.
        val spinnerText: String? = if (someUnselected) {
            spinnerBuffer.toString()
        } else {
            defaultText
        }

        // only the joined selection carries a trailing ", "
        if (someUnselected && spinnerText != null && spinnerText.length > 2) {
            // Strips the trailing ", ". For example, with A and C checked, "A, C, " becomes "A,
            // C".
            val spinnerTextFixed = spinnerText.substring(0, spinnerText.length - 2)
            val adapter = ArrayAdapter(
                context, android.R.layout.simple_spinner_item,
                arrayOf<String>(spinnerTextFixed)
            )
            this.adapter = adapter

        } else {
            val adapter = ArrayAdapter(
                context, android.R.layout.simple_spinner_item,
                arrayOf<String?>(spinnerText)
            )
            this.adapter = adapter

        }

        listener!!.onItemsSelected(selected!!)
    }

    override fun performClick(): Boolean {
        val builder = AlertDialog.Builder(context)
        // Needs setItems to have run, because items is null until then. The selected array is
        // handed over as the dialog's initial check states.
        builder.setMultiChoiceItems(items!!.toTypedArray<CharSequence>(), selected, this)
        builder.setPositiveButton(android.R.string.ok,
            DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
        builder.setOnCancelListener(this)
        builder.show()
        return true
    }

    fun setItems(items: List<String>, selected: BooleanArray, listener: MultiSpinnerListener?) {
        this.items = items

        // Looks for the first true entry. For example, [false, true, true] gives 1.
        var selectedItemIndex = -1
        for ((index, i) in selected.withIndex()) {
            if (i) {
                selectedItemIndex = index
                break
            }
        }

        // With no true entry in selected, the index stays -1 and there is no default text.
        this.defaultText = items.getOrNull(selectedItemIndex)
        this.listener = listener
        this.selected = selected
        // all text on the spinner
        val adapter = ArrayAdapter(
            context, android.R.layout.simple_spinner_item,
            items
        )
        this.adapter = adapter
    }

    fun interface MultiSpinnerListener {
        fun onItemsSelected(selected: BooleanArray)
    }
}
