/*
 * Extends the fake-login screen with dependency injection, intent-extra handling and view binding.
 * init_ reads the boolean extras into fakeExit and fakeExitFromAlarm before the parent's onCreate
 * runs. When a layout is later set, onViewChanged binds the progress views, runs the setup hooks
 * and calls sendAlarmDangerAlarm, so a screen opened with fakeExit true sends its danger alarm
 * once its views exist. The dialog and progress overrides run the parent's code on the main
 * thread. IntentBuilder_ sets the two extras and starts the screen.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FakeLoginActivity_
    extends FakeLoginActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Intent extra key read into fakeExit; IntentBuilder_.fakeExit writes it.
     */
    public final static String FAKE_EXIT_EXTRA = "ALARM";
    /**
     * Intent extra key read into fakeExitFromAlarm; IntentBuilder_.fakeExitFromAlarm writes it.
     */
    public final static String FAKE_EXIT_FROM_ALARM_EXTRA = "FROM_ALARM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs while onViewChangedNotifier_ is current, so this activity is registered for view
        // changes and its extras are read before the parent's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // No layout is set here, so onViewChanged runs only when something calls a setContentView
        // overload on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // Runs before apiAction is assigned, but after the two helpers; it only sets the boolean
        // fields.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FakeLoginActivity_ .IntentBuilder_ intent(Context context) {
        return new FakeLoginActivity_ .IntentBuilder_(context);
    }

    public static FakeLoginActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new FakeLoginActivity_ .IntentBuilder_(fragment);
    }

    public static FakeLoginActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new FakeLoginActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the three shared progress views are bound; this screen has no click handlers of its
        // own.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        tuneSupportActionBar();
        addAppStateListener();
        // Called after binding so the flags read from extras decide whether the alarm event is
        // sent; e.g. intent(ctx).fakeExit(true) leads here to a DANGER_ALARM event.
        sendAlarmDangerAlarm();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or a key absent, the field keeps its current value, which starts as
        // false.
        if (extras_!= null) {
            if (extras_.containsKey(FAKE_EXIT_EXTRA)) {
                fakeExit = ((boolean) extras_.getBoolean(FAKE_EXIT_EXTRA));
            }
            if (extras_.containsKey(FAKE_EXIT_FROM_ALARM_EXTRA)) {
                fakeExitFromAlarm = ((boolean) extras_.getBoolean(FAKE_EXIT_FROM_ALARM_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so a new Intent updates the two flags. Views are not rebound and
        // sendAlarmDangerAlarm is not called again.
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String s) {
        // Queues the parent's dialog on the main thread, so callers on other threads can show
        // errors.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FakeLoginActivity_.super.showErrorDialog(s);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FakeLoginActivity_.super.showErrorDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FakeLoginActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FakeLoginActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FakeLoginActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FakeLoginActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    /**
     * Builder for FakeLoginActivity_; besides starting it, it can add the two fake-exit extras.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<FakeLoginActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FakeLoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), FakeLoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FakeLoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under FAKE_EXIT_EXTRA, which injectExtras_ reads back into fakeExit when
         * the activity is created.
         */
        public FakeLoginActivity_ .IntentBuilder_ fakeExit(boolean fakeExit) {
            return ((FakeLoginActivity_ .IntentBuilder_) super.extra(FAKE_EXIT_EXTRA, fakeExit));
        }

        /**
         * Stores the flag under FAKE_EXIT_FROM_ALARM_EXTRA. It feeds only isFakeExit and does not
         * trigger sendAlarmDangerAlarm.
         */
        public FakeLoginActivity_ .IntentBuilder_ fakeExitFromAlarm(boolean fakeExitFromAlarm) {
            return ((FakeLoginActivity_ .IntentBuilder_) super.extra(FAKE_EXIT_FROM_ALARM_EXTRA, fakeExitFromAlarm));
        }

    }

}
