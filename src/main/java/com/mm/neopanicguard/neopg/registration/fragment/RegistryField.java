/*
 * Compound form field that inflates layout_register_field and configures it from RegistryField XML
 * attributes. Those attributes set a label, an initial text, and an input type that switches the
 * EditText between plain text, phone entry with a visible country code picker, and a date field
 * filled from a DatePickerFragment as dd/MM/yyyy. Losing focus notifies a FocusLostListener after
 * a short delay. Children are frozen into the field's own SavedState rather than the window's
 * shared container, so several fields built from the same layout keep separate contents.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.hbb20.CountryCodePicker;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.fragment.userdata.DatePickerFragment;
import com.mm.neopanicguard.neopg.registration.interfaces.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RegistryField extends LinearLayout implements OnDateSetListener {
    private CountryCodePicker ccp;
    private EditText etField;
    /**
     * Read when the delayed focus-loss callback runs, so a listener set or replaced after the
     * focus change still receives it; null means no notification.
     */
    public FocusLostListener block;

    public void setFocusLostListener(FocusLostListener block) {
        this.block = block;
    }

    public RegistryField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RegistryField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.layout_register_field, this);
        // Values are read by index from the RegistryField styleable: 4 as label, 0 as errorMessage
        // and 3 as inputType. getString returns null for any attribute not set in XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RegistryField);

        try {
            String label = typedArray.getString(4);
            String errorMessage = typedArray.getString(0);
            String inputType = typedArray.getString(3);
            TextView tvLabel = view.findViewById(R.id.tvLabel);
            View vField = view.findViewById(R.id.vField);
            vField.setBackgroundColor(Color.DKGRAY);
            setLineViewHeight(vField, 1);
            ccp = view.findViewById(com.mm.safer.R.id.ccp);
            etField = view.findViewById(R.id.etField);

            setValuesToViews(context, label, errorMessage, inputType, tvLabel, ccp, etField);
            setFocusBehavior(tvLabel, etField, vField);
            tvLabel.setTextColor(Color.WHITE);
            vField.setBackgroundColor(Color.GRAY);
            setLineViewHeight(vField, 5);
        } finally {
            //Remember we MUST recycle it.
            typedArray.recycle();
        }
    }

    private void setFocusBehavior(final TextView tvLabel, EditText etField, final View vField) {
        etField.setOnFocusChangeListener((view, aBoolean) -> {
            if (!aBoolean) {
                // The Handler posts to the looper of the thread creating it, here the UI thread;
                // the listener runs 200 ms after focus leaves the field.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (block != null) {
                            block.onFocusLost();
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Height is in pixels. The cast requires vField's layout params to be
     * LinearLayout.LayoutParams, which holds when its parent in the inflated layout is a
     * LinearLayout; otherwise a ClassCastException is thrown.
     */
    private void setLineViewHeight(View vField, int height) {
        LayoutParams layoutParams = (LayoutParams) vField.getLayoutParams();
        layoutParams.height = height;
        vField.setLayoutParams(layoutParams);
    }

    private void setValuesToViews(Context context, String label, String errorMessage, String inputType, TextView tvLabel, CountryCodePicker ccp, EditText etField) {
        tvLabel.setText(label);
        // A null inputType leaves the EditText's input type as inflated. Any unrecognised value
        // gets TYPE_NULL, which brings up no soft keyboard.
        if (inputType != null) {
            switch (inputType) {
                case "text":
                    etField.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case "phone":
                    ccp.setVisibility(VISIBLE);
                    etField.setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                // Date fields take no typing: they are not focusable in touch mode, use TYPE_NULL,
                // and a tap opens the picker.
                case "date":
                    etField.setFocusableInTouchMode(false);
                    etField.setText(errorMessage);
                    etField.setOnClickListener(view -> showDatePicker(context));
                    etField.setInputType(InputType.TYPE_NULL);
                    break;
                default:
                    etField.setInputType(InputType.TYPE_NULL);
                    break;
            }
        }
        // When errorMessage is set, it becomes the field's initial text for every input type.
        if (errorMessage != null) {
            etField.setText(errorMessage);
        }
    }

    private void showDatePicker(Context context) {
        // The field is disabled while the picker is open, so taps cannot open a second one;
        // onDateSet or onDismiss enables it again.
        etField.setEnabled(false);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setListener(this);
        // The dialog needs a FragmentActivity's fragment manager; with any other context nothing
        // is shown.
        if (context instanceof FragmentActivity) {
            fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "datePicker");
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String format = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // month is zero-based, as DatePicker reports it and Calendar.set expects, so year Y, month
        // 0, day 5 formats as 05/01/Y.
        calendar.set(year, month, dayOfMonth);
        if (etField != null) {
            etField.setEnabled(true);
            etField.setText(sdf.format(calendar.getTime()));
        }
    }

    @Override
    public void onDismiss() {
        etField.setEnabled(true);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.childrenStates = new SparseArray<Object>();
        // Ask all children to save their state
        SparseArray<Parcelable> childArray = new SparseArray<>();
        // Children write into a private array keyed by their view ids, and those entries are then
        // copied into childrenStates, which SavedState parcels.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(childArray);
        }
        for (int i = 0; i < childArray.size(); i++) {
            savedState.childrenStates.put(childArray.keyAt(i), childArray.valueAt(i));
        }
        return savedState;
    }

    /**
     * Builds a typed copy of childrenStates with the same keys, casting each entry to
     * Parcelable.
     */
    private SparseArray<Parcelable> getParcelableSparseArray(SparseArray<Object> childrenStates) {
        SparseArray<Parcelable> array = new SparseArray<>();
        for (int i = 0; i < childrenStates.size(); i++) {
            array.put(childrenStates.keyAt(i), (Parcelable) childrenStates.valueAt(i));
        }
        return array;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.superState);

        for (int i = 0; i < getChildCount(); i++) {
            // Each child receives the whole id-keyed array and picks out its own entries; the
            // typed copy is rebuilt for every child. The cast above expects the state produced by
            // onSaveInstanceState.
            getChildAt(i).restoreHierarchyState(getParcelableSparseArray(savedState.childrenStates));
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // With dispatchThawSelfOnly below, only this view's own save and restore run during the
        // window's traversal. This keeps child states out of the shared container, where identical
        // child ids from another RegistryField would overwrite them.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }
}
