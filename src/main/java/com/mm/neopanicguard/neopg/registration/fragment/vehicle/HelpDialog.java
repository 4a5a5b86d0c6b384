/*
 * Shows a tip in a full-screen translucent dialog. show() builds a FrameLayout root tinted with
 * the outside colour, inflates the tip layout into it and pins the tip just under the attached
 * view. The setters only store values and show() reads them each time it runs, rebuilding the
 * content, so every setter must be called before show().
 */
package com.mm.neopanicguard.neopg.registration.fragment.vehicle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

/**
 * Tip shown just below the view it explains. The tip is the given layout; its R.id.tvHint text can
 * be replaced with setHintString. The rest of the screen is covered with the outside colour.
 * Every setter returns this dialog, so a tip is built in one chain ending with show().
 */
public class HelpDialog extends Dialog {

    /**
     * show() inflates this layout, so it must be set first.
     */
    private int layoutResourceId;
    private int backgroundColor = Color.WHITE;
    private int outsideColor = Color.TRANSPARENT;
    private View attachedView;
    /**
     * Horizontal placement only; show() always adds TOP, so the vertical position comes from the
     * top margin.
     */
    private int gravity = Gravity.CENTER_HORIZONTAL;
    private boolean touchOutsideDismiss = true;
    /**
     * True stretches the tip to the full width less its margins; false wraps it to its content.
     */
    private boolean matchParent = true;
    private int marginLeft;
    private int marginRight;
    private String hintString;

    public HelpDialog(Context context) {
        // Translucent, untitled theme, so only the outside colour covers the screen behind the
        // tip.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public HelpDialog setLayoutResourceId(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
        return this;
    }

    public HelpDialog setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public HelpDialog setLocationByAttachedView(View view) {
        this.attachedView = view;
        return this;
    }

    public HelpDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public HelpDialog setTouchOutsideDismiss(boolean dismiss) {
        this.touchOutsideDismiss = dismiss;
        return this;
    }

    public HelpDialog setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
        return this;
    }

    /**
     * Margins in dp.
     */
    public HelpDialog setMarginLeftAndRight(int left, int right) {
        this.marginLeft = left;
        this.marginRight = right;
        return this;
    }

    public HelpDialog setOutsideColor(int color) {
        this.outsideColor = color;
        return this;
    }

    public HelpDialog setHintString(String hintString) {
        this.hintString = hintString;
        return this;
    }

    @Override
    public void show() {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(outsideColor);
        // Taps on the root outside the tip close the dialog only while touchOutsideDismiss holds.
        root.setOnClickListener(v -> {
            if (touchOutsideDismiss) {
                dismiss();
            }
        });

        View tip = LayoutInflater.from(getContext()).inflate(layoutResourceId, root, false);
        tip.setBackgroundColor(backgroundColor);
        // Taps on the tip itself do not count as outside taps.
        tip.setClickable(true);
        TextView hint = tip.findViewById(R.id.tvHint);
        // The layout's own text is kept when it has no tvHint view or no hint was set.
        if (hint != null && hintString != null) {
            hint.setText(hintString);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, gravity END gives TOP | END: the tip sits at the right, with its top set by
        // topMargin.
        params.gravity = Gravity.TOP | gravity;
        // Margins are stored in dp and turned into pixels here; 16 dp on a screen of density 2.0
        // gives 32 px.
        params.leftMargin = dpToPx(marginLeft);
        params.rightMargin = dpToPx(marginRight);
        if (attachedView != null) {
            int[] location = new int[2];
            attachedView.getLocationInWindow(location);
            // Window coordinates: a view whose top is at y 300 and whose height is 48 gives a top
            // margin of 348 px, just under it. With no attached view the tip sits at the top.
            params.topMargin = location[1] + attachedView.getHeight();
        }
        root.addView(tip, params);

        setContentView(root);
        setCanceledOnTouchOutside(touchOutsideDismiss);
        if (getWindow() != null) {
            // Clears the window background so the root's outside colour is the only tint.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        super.show();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
