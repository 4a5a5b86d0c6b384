/*
 * Alert screen whose look depends on the active profile in Session. After view binding, setupImage
 * sets it up for the stealth or the personal profile. checkAlarmStatus turns accelerometer
 * tracking on or off from the alarm flag. Every cancel path ends in onBackPressed.
 */
package com.mm.neopanicguard.neopg.activity;

import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.DoubleTapGestureDetector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;

import java.io.File;

public class PersonalStealthAlertActivity extends BaseAlertActivity {

    @ViewById(R.id.btnTapToCancel)
    TextView btnTapToCancel;

    @ViewById(R.id.btnDoubleTapToCancel)
    TextView btnDoubleTapToCancel;


    @ViewById(R.id.alert_bg)
    RelativeLayout backgrondsLayout;

    @ViewById(R.id.addimage_textview)
    TextView addimageTextview;

    @ViewById(R.id.alert_in_progress)
    TextView alert;

    @AfterViews
    void setupImage() {
        // Runs before the profile fields are read, so the checks below see the refreshed values.
        updateGlobalAppSettings();
        // The profile name is matched regardless of case; a profile that is neither value leaves
        // the views as the layout defines them.
        if(Session.PROFILE_CURRENT.equalsIgnoreCase("stealth")){
            alert.setVisibility(View.INVISIBLE);
            intiStealthProfileUI();
        }
        if(Session.PROFILE_CURRENT.equalsIgnoreCase("personal")){
            initPersonalProfileUI();
        }

    }


    @AfterViews
    void checkAlarmStatus(){
        // Each run brings tracking in line with the current flag, passing true when the alarm is
        // on and stopping tracking otherwise.
        if (Session.PROFILE_ALARM) {
            startAccelerometerTracking(true);
        }
        else {
            stopAccelerometerTracking();
        }
    }

    private void intiStealthProfileUI() {
        addimageTextview.setVisibility(View.GONE);
        btnTapToCancel.setVisibility(View.GONE);
        btnDoubleTapToCancel.setVisibility(View.VISIBLE);
        // A double tap on this control acts like the back button, just as the single tap does in
        // the personal profile.
        DoubleTapGestureDetector doubleTapListener = new DoubleTapGestureDetector(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        final GestureDetector gd = new GestureDetector(this, doubleTapListener);
        btnDoubleTapToCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every touch is fed to the gesture detector, and its result decides whether the
                // touch is consumed.
                return gd.onTouchEvent(motionEvent);
            }
        });
        // An empty image name selects the default stealth background; otherwise the named file in
        // the emergency folder on external storage is loaded.
        if (Session.PROFILE_ALERT_SCREEN_NAME.equals("")) {
            backgrondsLayout.setBackgroundResource(R.drawable.stealth_bg);
        } else {
            File myDir = new File(Environment.getExternalStorageDirectory(), "/emergency");
            Drawable image = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/emergency/" + Session.PROFILE_ALERT_SCREEN_NAME);
            backgrondsLayout.setBackgroundDrawable(image);
        }
    }

    private void initPersonalProfileUI() {
        // The null checks guard against a layout that lacks one of the cancel controls.
        if(btnTapToCancel!=null)
            btnTapToCancel.setVisibility(View.VISIBLE);
        if(btnDoubleTapToCancel!=null)
            btnDoubleTapToCancel.setVisibility(View.GONE);
        // Only a named image replaces the background and hides the add-image hint; with an empty
        // name both stay as the layout set them.
        if(!Session.PROFILE_ALERT_SCREEN_NAME.equals("")){
            addimageTextview.setVisibility(View.GONE);
            File myDir = new File(Environment.getExternalStorageDirectory(), "/emergency");
            Drawable image = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/emergency/" + Session.PROFILE_ALERT_SCREEN_NAME);
            backgrondsLayout.setBackgroundDrawable(image);
        }
    }

    @Click(R.id.btnTapToCancel)
    void cancelAlert() {
        onBackPressed();
    }

}
