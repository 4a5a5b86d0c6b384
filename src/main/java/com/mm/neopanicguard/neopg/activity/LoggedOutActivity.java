/*
 * Screen used when no user is logged in. Each time it starts it clears the stored crash flag,
 * hands the fake-exit flags to SplashSlideshowActivity and finishes itself. Its two buttons lead
 * to the splash or interest screens, except in fake-exit mode, where they open the PIN fragment
 * with EXIT_FROM_FAKE instead.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;
import com.mm.neopanicguard.neopg.registrationv2.SplashSlideshowActivity;

public class LoggedOutActivity
        extends FakeLoginActivity
{

    ImageView logoImageView;

    View topOverlay;

    public final static String TAG = "LoggedOutActivity";

    /**
     * Handler given to apiAction; it must be assigned before setExceptionHandler runs.
     */
    ServerApiErrorHandler myErrorHandler;

    void goToLoginActivity() {
        // In fake-exit mode the PIN fragment replaces navigation, and pinShown is set before it is
        // shown.
        if (fakeExit) {
            pinShown = true;
            showNewPinCodeFragment(EXIT_FROM_FAKE);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SplashSlideshowActivity.class);
            startActivity(intent);
        }
    }

    void setupViews() {
        topOverlay.setVisibility(View.VISIBLE);
    }

    void goToInterestActivity() {
        if (fakeExit) {
            pinShown = true;
            showNewPinCodeFragment(EXIT_FROM_FAKE);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ShowInterestActivity_.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Global settings are updated only when leaving through either fake exit.
        setShouldUpdateGlobalSettings(fakeExit || fakeExitFromAlarm);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Location tracking keeps running during a fake exit.
        if (!fakeExit) {
            stopLocationService();
        }
        Log.d(TAG, "onResume: ");
        // Resets crash_occured in the crash_pref file; apply() writes it in the background.
        SharedPreferences preferences = getSharedPreferences("crash_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("crash_occured", false);
        editor.apply();

        Intent intent = new Intent();
        intent.setClass(this, SplashSlideshowActivity.class);
        intent.putExtra("ALARM", fakeExit);
        intent.putExtra("FROM_ALARM", fakeExitFromAlarm);
        // Because this runs on every start, the screen forwards and closes each time it becomes
        // visible.
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        SharedPreferences preferences = getSharedPreferences("crash_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("crash_occured", false);
        editor.apply();
        // Stops the shake and soft alert services whenever the screen returns to the front.
        stopShakeService();
        stopSoftAlertSerice();
    }

    void setExceptionHandler() {
        apiAction.setRestErrorHandler(myErrorHandler);
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }
}
