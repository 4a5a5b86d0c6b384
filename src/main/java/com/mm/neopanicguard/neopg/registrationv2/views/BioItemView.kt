package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatSpinner
import com.mm.neopanicguard.neopg.R

/**
 * One bio row: a title showing the chosen item and the spinner to choose it with. The value is
 * what the user chose, or null while nothing has been chosen.
 */
class BioItemView : LinearLayout {

    private var value: String? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_bio_item, this)
        // A tap anywhere on the row opens the spinner.
        setOnClickListener { findViewById<AppCompatSpinner>(R.id.spinner).performClick() }
    }

    fun setValue(value: String) {
        this.value = value
    }

    fun getValue(): String? = value
}
