/*
 * Sets up the alert screen for the profile held in Session. A stealth profile hides the
 * in-progress label, shows a double-tap cancel control and uses either the bundled stealth
 * background or a chosen image. A personal profile shows a single-tap cancel control and swaps in
 * the chosen image when one is set. checkAlarmStatus starts or stops accelerometer tracking in the
 * parent activity from Session.PROFILE_ALARM. getInstance packs the trigger type and man-down flag
 * into arguments and returns PersonalStealthAlertFragment_, which binds these view fields before
 * calling setupImage and checkAlarmStatus.
 */
package com.mm.neopanicguard.neopg.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.DoubleTapGestureDetector;

import java.io.File;

public class PersonalStealthAlertFragment extends BaseAlertFragment {

    RelativeLayout backgrondsLayout;

    TextView addimageTextview;

    TextView btnTapToCancel;
    TextView btnDoubleTapToCancel;

    TextView  alert;

    /**
     * parentActivity.updateGlobalAppSettings() runs before Session is read, so the branches below
     * see whatever it updates. Profile names compare case-insensitively, and any profile other
     * than stealth or personal leaves every view as inflated.
     */
    void setupImage() {
        parentActivity.updateGlobalAppSettings();
        if (Session.PROFILE_CURRENT.equalsIgnoreCase("stealth")) {
            alert.setVisibility(View.INVISIBLE);
            intiStealthProfileUI();
        }
        if (Session.PROFILE_CURRENT.equalsIgnoreCase("personal")) {
            initPersonalProfileUI();
        }
    }

    /**
     * Runs after setupImage on each view creation, so tracking follows the current alarm flag
     * whenever the view is rebuilt.
     */
    void checkAlarmStatus() {
        if (Session.PROFILE_ALARM) {
            parentActivity.startAccelerometerTracking(true);
        } else {
            parentActivity.stopAccelerometerTracking();
        }
    }

    private void intiStealthProfileUI() {
        addimageTextview.setVisibility(View.GONE);
        btnTapToCancel.setVisibility(View.GONE);
        btnDoubleTapToCancel.setVisibility(View.VISIBLE);
        // In stealth mode the alert is cancelled only by a double tap
        DoubleTapGestureDetector doubleTapGestureDetector = new DoubleTapGestureDetector(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The touch listener returns the detector's result, so the control consumes only touches
        // the gesture detector handled.
        final GestureDetector gestureDetector = new GestureDetector(parentActivity, doubleTapGestureDetector);
        btnDoubleTapToCancel.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        // An empty screen name means no custom image. Otherwise the image is loaded by file name
        // from the emergency folder under external storage, so a name "a.jpg" reads from that
        // folder's a.jpg. If the file cannot be decoded, createFromPath returns null and the
        // background is cleared.
        if (Session.PROFILE_ALERT_SCREEN_NAME.equals("")) {
            backgrondsLayout.setBackgroundResource(R.drawable.stealth_bg);
        } else {
            final File imgFile = new File(Environment.getExternalStorageDirectory(), "/emergency");
            Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/emergency/" + Session.PROFILE_ALERT_SCREEN_NAME);
            backgrondsLayout.setBackgroundDrawable(d);
        }
    }


    /**
     * With no screen name set, the add-image hint and the inflated background stay as they are.
     * Otherwise the hint is hidden and the image is loaded by the same path rule as in stealth
     * mode.
     */
    private void initPersonalProfileUI() {
        if(btnTapToCancel != null)
            btnTapToCancel.setVisibility(View.VISIBLE);

        if(btnDoubleTapToCancel != null)
            btnDoubleTapToCancel.setVisibility(View.GONE);

        if (!Session.PROFILE_ALERT_SCREEN_NAME.equals("")) {
            addimageTextview.setVisibility(View.GONE);
            final File imgFile = new File(Environment.getExternalStorageDirectory(), "/emergency");
            Drawable d = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/emergency/" + Session.PROFILE_ALERT_SCREEN_NAME);
            backgrondsLayout.setBackgroundDrawable(d);
        }
    }

    /**
     * Bound to the single-tap control's click, and ends the alert through the same onBackPressed
     * exit as the stealth double tap.
     */
    void cancelAlert(){
        onBackPressed();
    }

    /**
     * mandown is always stored, but a null trigger type leaves the TRIGGER_TYPE key out. The
     * subclass is returned so its view binding and lifecycle wiring run.
     */
    public static PersonalStealthAlertFragment getInstance(Storage.TriggerType triggerType, boolean mandown) {
        Bundle args = new Bundle();
        args.putBoolean("mandown", mandown);
        if (triggerType != null)
            args.putInt("TRIGGER_TYPE", triggerType.value);
        PersonalStealthAlertFragment_ fragment = new PersonalStealthAlertFragment_();
        fragment.setArguments(args);
        return fragment;
    }
}
