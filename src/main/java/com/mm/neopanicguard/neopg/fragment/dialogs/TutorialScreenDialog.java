/*
 * Builds one full-screen translucent dialog in code: a FocusView fills the window and a column
 * anchored to the bottom carries the title, the body text and two buttons. The entity, the click
 * listeners and the focus view are plain fields that onCreateDialog reads only while it builds the
 * views. They must be set before the dialog is shown; setting them afterwards changes nothing on
 * screen.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.objects.TutorialEntity;
import com.mm.neopanicguard.neopg.view.FocusView;

/**
 * One tutorial screen over the whole window: the FocusView overlay highlighting the focus view,
 * the screen's text and its two buttons. What the buttons do is set by TutorialHelper.
 */
public class TutorialScreenDialog extends DialogFragment {

    private TutorialEntity tutorialEntity;
    private View.OnClickListener onPrimaryClickListener;
    private View.OnClickListener onSecondaryClickListener;
    /**
     * The view on the host screen to highlight; when it is null, setFocusView is never called on
     * the overlay.
     */
    private View focusView;

    /**
     * The entity is a plain field, like the listeners, so it is lost if the fragment is recreated.
     */
    public static TutorialScreenDialog newInstance(TutorialEntity tutorialEntity) {
        TutorialScreenDialog dialog = new TutorialScreenDialog();
        dialog.tutorialEntity = tutorialEntity;
        return dialog;
    }

    public void setOnPrimaryClickListener(View.OnClickListener listener) {
        this.onPrimaryClickListener = listener;
    }

    public void setOnSecondaryClickListener(View.OnClickListener listener) {
        this.onSecondaryClickListener = listener;
    }

    public void setFocusView(View view) {
        this.focusView = view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The translucent full-screen theme lets the host screen show through; the window
        // background is also made transparent further down.
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(requireActivity());
        FocusView overlay = new FocusView(requireActivity());
        // The overlay is added first, so the content column added later is drawn above it.
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (focusView != null) {
            overlay.setFocusView(focusView);
        }

        LinearLayout content = new LinearLayout(requireActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 24 dp to pixels: on a screen with density 2.0 the padding is 48 px on every
        // side.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(requireActivity());
        title.setTextColor(Color.WHITE);
        // setTextSize with a plain number is in sp, the TextView default unit.
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        TextView text = new TextView(requireActivity());
        text.setTextColor(Color.WHITE);
        text.setTextSize(16);
        text.setGravity(Gravity.CENTER);
        Button primary = new Button(requireActivity());
        Button secondary = new Button(requireActivity());
        // Without an entity the texts stay empty, and the secondary button is hidden further down.
        if (tutorialEntity != null) {
            title.setText(tutorialEntity.getTitle());
            text.setText(tutorialEntity.getText());
            primary.setText(tutorialEntity.getPrimaryText());
            secondary.setText(tutorialEntity.getSecondaryText());
        }
        // A null listener leaves the button doing nothing when it is pressed.
        primary.setOnClickListener(onPrimaryClickListener);
        secondary.setOnClickListener(onSecondaryClickListener);
        // A screen without a second action shows only the primary button.
        secondary.setVisibility(onSecondaryClickListener == null || tutorialEntity == null
                || tutorialEntity.getSecondaryAction() == null ? View.GONE : View.VISIBLE);

        content.addView(title);
        content.addView(text);
        content.addView(primary);
        content.addView(secondary);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity BOTTOM pins the column to the bottom edge of the screen, and WRAP_CONTENT makes
        // its height follow its content.
        contentParams.gravity = Gravity.BOTTOM;
        root.addView(content, contentParams);

        dialog.setContentView(root);
        // getWindow may return null, so it is checked before the background is set.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        return dialog;
    }
}
