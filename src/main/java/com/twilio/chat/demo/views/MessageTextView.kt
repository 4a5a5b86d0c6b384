/*
 * A text view for message bodies that reads the fontFamily attribute from the Android namespace
 * when it is inflated.
 */
package com.twilio.chat.demo.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class MessageTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs) {

    init {
        attrs.getAttributeValue(androidns, "fontFamily")
    }

    companion object {
        private var androidns = "http://schemas.android.com/apk/res/android"
    }
}
