/*
 * init picks the first camera id whose characteristics report a flash. turnFlashingOn posts a
 * Runnable that toggles the torch and posts itself again every FLASH_INTERVAL ms while the state
 * is FLASHING. turnOff removes the pending post and switches the torch off if it was on. Without
 * init the torch id stays null and turnFlashingOn does nothing.
 */
package com.mm.neopanicguard.neopg.video;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Flashes the camera torch during an alert, on and off every half second, until turnOff().
 */
@EBean(scope = EBean.Scope.Singleton)
public class FlashlightManager {
    private static final String TAG = "FlashlightManager";
    private static final int FLASH_INTERVAL = 500;

    public static final int FLASHLIGHT_STATE_OFF = 1001;
    public static final int FLASHLIGHT_STATE_FLASHING = 1002;

    @RootContext
    Context context;

    private android.hardware.camera2.CameraManager torchManager;
    private String torchCameraId;
    private boolean torchOn;
    private int state = FLASHLIGHT_STATE_OFF;
    /**
     * All toggles run on the main looper, whichever thread calls turnFlashingOn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable flashing = new Runnable() {
        @Override
        public void run() {
            // Flips from the last state that was set successfully. The first run turns the torch
            // on and the next, 500 ms later, turns it off, giving one on/off cycle per second.
            setTorch(!torchOn);
            if (state == FLASHLIGHT_STATE_FLASHING) {
                handler.postDelayed(this, FLASH_INTERVAL);
            }
        }
    };

    public int getState() {
        return state;
    }

    /**
     * Finds the camera that has a flash. Without one the flashlight does nothing.
     */
    public void init() {
        torchManager = (android.hardware.camera2.CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        torchCameraId = null;
        try {
            // If listing the cameras or reading their characteristics throws, torchCameraId stays
            // null.
            for (String id : torchManager.getCameraIdList()) {
                Boolean hasFlash = torchManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    torchCameraId = id;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "no flashlight", e);
        }
    }

    public void turnFlashingOn() {
        // Returning while already flashing keeps a second Runnable from being posted, which would
        // double the toggle rate.
        if (torchCameraId == null || state == FLASHLIGHT_STATE_FLASHING) {
            return;
        }
        state = FLASHLIGHT_STATE_FLASHING;
        handler.post(flashing);
    }

    public void turnOff() {
        // Removing the pending toggle first stops it from turning the torch back on after this
        // call.
        handler.removeCallbacks(flashing);
        state = FLASHLIGHT_STATE_OFF;
        if (torchOn) {
            setTorch(false);
        }
    }

    private void setTorch(boolean on) {
        try {
            // torchOn changes only when setTorchMode succeeds, so it always holds the last state
            // actually set.
            torchManager.setTorchMode(torchCameraId, on);
            torchOn = on;
        } catch (Exception e) {
            Log.e(TAG, "torch", e);
            // A failed toggle while flashing stops the loop. turnOff then tries to switch off only
            // if torchOn is still true.
            if (state == FLASHLIGHT_STATE_FLASHING) {
                turnOff();
            }
        }
    }
}
