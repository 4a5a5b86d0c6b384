package com.mm.neopanicguard.neopg.registrationv2.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.mm.neopanicguard.neopg.R

/**
 * Groups row of a contact: a title with the chosen group and a MultiSpinner to choose groups with.
 */
class GroupsItemView : LinearLayout {

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_groups_item, this)
        // A tap anywhere on the row opens the group choice.
        setOnClickListener { findViewById<MultiSpinner>(R.id.spinner).performClick() }
    }
}
