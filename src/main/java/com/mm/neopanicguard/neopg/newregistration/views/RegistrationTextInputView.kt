/*
 * Builds a labelled text field from one inflated layout and configures it from XML attributes. All
 * three constructors inflate the layout before calling init, because init looks up child views by
 * id. init reads the styleable attributes by index to set the title, an optional help icon that
 * opens a tip dialog, password masking, keyboard next or done behaviour and a country code picker,
 * then recycles the typed array. The next-field behaviour links instances: the keyboard action
 * focuses the edit text inside the sibling named by nextFocusDown.
 */
package com.mm.neopanicguard.neopg.newregistration.views

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.HelpDialog

class RegistrationTextInputView : FrameLayout {

    /**
     * Taken from index 4. When it is absent, the layout's default title text is kept.
     */
    private var titleString: String? = null
    private var hintVisible: Boolean = false
    private var password: Boolean = false

    constructor(context: Context) : super(context) {
        inflate(getContext(), R.layout.registration_text_input_view, this)
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(getContext(), R.layout.registration_text_input_view, this)
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(getContext(), R.layout.registration_text_input_view, this)
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {

        // Attributes are read by their index within R.styleable.RegistrationTextInputView
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RegistrationTextInputView, defStyle, 0)

        titleString = typedArray.getString(4)
        if (titleString != null)
            findViewById<TextView>(R.id.textViewTitle).text = titleString

        hintVisible = typedArray.getBoolean(2, false)
        if (hintVisible) {
            // Index 1 is read only when the icon is enabled, and a missing hint is passed to the
            // dialog as null.
            val hintString = typedArray.getString(1)
            findViewById<ImageView>(R.id.imageViewHint).apply {
                visibility = if (hintVisible) View.VISIBLE else View.INVISIBLE
                // The dialog is anchored to the icon itself, centred horizontally with margins of
                // 24 on both sides, and closes on a touch outside it.
                setOnClickListener {
                    val context = this@RegistrationTextInputView.context
                    HelpDialog(context)
                        .setLayoutResourceId(R.layout.layout_tip_help_horizontal)
                        .setBackgroundColor(context.resources.getColor(R.color.white))
                        .setLocationByAttachedView(this)
                        .setGravity(Gravity.CENTER_HORIZONTAL)
                        .setTouchOutsideDismiss(true)
                        .setMatchParent(false)
                        .setMarginLeftAndRight(24, 24)
                        .setOutsideColor(context.resources.getColor(R.color.outside_color_trans))
                        .setHintString(hintString)
                        .show()
                }
            }
        }

        password = typedArray.getBoolean(3, false)
        if (password) {
            findViewById<EditText>(R.id.editText).apply {
                // TEXT_VARIATION_PASSWORD takes effect only combined with TYPE_CLASS_TEXT, and it
                // masks the characters shown.
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        // nextFocusDownId is already set here because the View constructor reads
        // android:nextFocusDown from the same attributes. When that attribute is not given, the
        // value is View.NO_ID, which is -1.
        if(nextFocusDownId > 0) {
            findViewById<EditText>(R.id.editText).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(textView: TextView?, p1: Int, p2: KeyEvent?): Boolean {
                    // The target is looked up in the direct parent, so it must be a sibling that
                    // itself contains an R.id.editText, as another RegistrationTextInputView does.
                    val focusView = (parent as ViewGroup).findViewById<View>(nextFocusDownId)
                    focusView.findViewById<AppCompatEditText>(R.id.editText).requestFocus()
                    // Returning true consumes every editor action, so the keyboard's own default
                    // action does not run.
                    return true
                }
            })
        } else {
            findViewById<AppCompatEditText>(R.id.editText).apply {
                // Without a next field, the keyboard shows a done action instead.
                imeOptions = EditorInfo.IME_ACTION_DONE
            }
        }

        val codePickerVisible = typedArray.getBoolean(0, false)
        findViewById<CountryCodePicker>(R.id.ccp).apply {
            visibility = if(codePickerVisible) View.VISIBLE else View.GONE
        }
        // Recycled only after the last index is read, since the picker setup below uses no
        // attributes.
        typedArray.recycle()

        // These settings apply whether or not the picker is visible.
        findViewById<CountryCodePicker>(R.id.ccp).showNameCode(false)
        findViewById<CountryCodePicker>(R.id.ccp).setAutoDetectedCountry(true)
    }
}
