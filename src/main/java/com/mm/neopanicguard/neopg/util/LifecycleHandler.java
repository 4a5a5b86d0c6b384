/*
 * Counts activity start, stop, resume and pause callbacks across the app, to tell whether any
 * activity is visible or in the foreground. It only sees the activities whose callbacks reach it
 * once it is registered.
 */
package com.mm.neopanicguard.neopg.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    // Four separate counters; only ever incremented and compared pairwise.
    int mResumed = 0;
    int mPaused = 0;
    int mStarted = 0;
    int mStopped = 0;

    public boolean isOnForeground() {
        // Example: A resumes (1), A pauses (1), then B resumes (2); 2 > 1, so the app is in the
        // foreground.
        return mResumed > mPaused;
    }

    public boolean isVisible() {
        // Overlapping transitions are covered: A started, B started, then A stopped gives 2 > 1,
        // still visible.
        return mStarted > mStopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++mStarted;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++mResumed;

    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++mPaused;

    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++mStopped;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
