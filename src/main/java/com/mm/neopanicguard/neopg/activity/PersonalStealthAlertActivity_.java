/*
 * Adds dependency setup, view binding, intent extras and thread dispatch to the personal/stealth
 * alert screen. During onCreate, init_ registers with this instance's notifier, fetches the GPS,
 * remote-config, camera and error-handler instances, reads the intent extras and creates the
 * server action. Setting the layout then fires onViewChanged, which binds the views, wires
 * tap-to-cancel and runs the after-view hooks in a fixed order. The UI-facing overrides are posted
 * to the main thread, and stopRecording runs in the background. IntentBuilder_ writes the same
 * extra keys that injectExtras_ reads.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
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
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalStealthAlertActivity_ extends PersonalStealthAlertActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by injectExtras_ and the builder's setters; changing one on its own
     * breaks the round trip of the flag.
     */
    public final static String FROM_NOTIFICATION_EXTRA = "from_notification";
    public final static String FROM_RECEIVER_EXTRA = "FROM_RECEIVER";
    public final static String MANDOWN_EXTRA = "mandown";
    /**
     * Receives this activity's registration in init_ and fires onViewChanged on each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so views are bound and the after-view
        // hooks run only after super.onCreate has finished.
        setContentView(R.layout.activity_personal_alert);
    }

    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        // Extras are read before super.onCreate, so the flags hold the launch values before the
        // parent's creation runs.
        injectExtras_();
        this.apiAction = new ServerApiAction_(this);
        setExceptionHandler();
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

    public static PersonalStealthAlertActivity_ .IntentBuilder_ intent(Context context) {
        return new PersonalStealthAlertActivity_ .IntentBuilder_(context);
    }

    public static PersonalStealthAlertActivity_ .IntentBuilder_ intent(android.app.Fragment fragment) {
        return new PersonalStealthAlertActivity_ .IntentBuilder_(fragment);
    }

    public static PersonalStealthAlertActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new PersonalStealthAlertActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The explicit casts fix each view's type; a layout whose view at that id has another
        // class throws ClassCastException here.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        backgrondsLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.alert_bg));
        addimageTextview = ((TextView) hasViews.internalFindViewById(R.id.addimage_textview));
        btnTapToCancel = ((TextView) hasViews.internalFindViewById(R.id.btnTapToCancel));
        btnDoubleTapToCancel = ((TextView) hasViews.internalFindViewById(R.id.btnDoubleTapToCancel));
        alert = ((TextView) hasViews.internalFindViewById(R.id.alert_in_progress));
        // Only the single-tap control gets a click handler here; the double-tap control gets its
        // touch handling in the stealth setup.
        if (btnTapToCancel!= null) {
            btnTapToCancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PersonalStealthAlertActivity_.this.cancelAlert();
                }
            }
            );
        }
        // Hooks run in this order: action bar setup, app-state listener and the base afterViews,
        // then setupImage before checkAlarmStatus, so the profile UI is in place before
        // accelerometer tracking changes.
        tuneSupportActionBar();
        addAppStateListener();
        afterViews();
        setupImage();
        checkAlarmStatus();
    }

    private void injectExtras_() {
        // When the intent has no extras, all three flags keep their current values.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            // Each flag is set only when its key is present; for example, extras holding only
            // mandown=true set mandown to true and leave fromReceiver and fromNotification
            // untouched.
            if (extras_.containsKey(MANDOWN_EXTRA)) {
                mandown = extras_.getBoolean(MANDOWN_EXTRA);
            }
            if (extras_.containsKey(FROM_RECEIVER_EXTRA)) {
                fromReceiver = extras_.getBoolean(FROM_RECEIVER_EXTRA);
            }
            if (extras_.containsKey(FROM_NOTIFICATION_EXTRA)) {
                fromNotification = extras_.getBoolean(FROM_NOTIFICATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras from the new intent. Keys absent from it keep the values left by the
        // earlier intent: a launch with mandown true followed by an intent that carries only
        // from_notification leaves mandown true.
        super.setIntent(newIntent);
        this.injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posted to the main thread with no delay, so this can be called from a background thread;
        // the other UI overrides below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PersonalStealthAlertActivity_.super.showErrorDialog(message);
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PersonalStealthAlertActivity_.super.showErrorDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PersonalStealthAlertActivity_.super.revertProgress();
            }
        }, 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PersonalStealthAlertActivity_.super.hideProgrestBar();
            }
        }, 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PersonalStealthAlertActivity_.super.showProgressDialog();
            }
        }, 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PersonalStealthAlertActivity_.super.hideProgressDialog();
            }
        }, 0);
    }

    @Override
    void stopRecording() {
        // The parent's stopRecording runs on a background executor thread instead of the caller's
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PersonalStealthAlertActivity_.super.stopRecording();
                } catch (Throwable _ex) {
                    // Any failure is passed to the default uncaught-exception handler so that it
                    // still surfaces.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), _ex);
                }
            }
        });
    }

    /**
     * Builder for launching this screen; besides the usual launch logic it offers setters for the
     * three boolean extras.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<PersonalStealthAlertActivity_.IntentBuilder_> {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonalStealthAlertActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalStealthAlertActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalStealthAlertActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launches in the same order as the settings builder: support fragment, then platform
            // fragment, then an Activity context, then a plain start that drops requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores a boolean under the key that injectExtras_ reads; for example,
         * intent(context).mandown(true) makes the started screen see mandown as true.
         */
        public PersonalStealthAlertActivity_.IntentBuilder_ mandown(boolean mandown) {
            return super.extra(MANDOWN_EXTRA, mandown);
        }

        /**
         * Sets the FROM_RECEIVER flag that the started screen reads into fromReceiver.
         */
        public PersonalStealthAlertActivity_.IntentBuilder_ fromReceiver(boolean fromReceiver) {
            return super.extra(FROM_RECEIVER_EXTRA, fromReceiver);
        }

        /**
         * Sets the from_notification flag that the started screen reads into fromNotification.
         */
        public PersonalStealthAlertActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
            return super.extra(FROM_NOTIFICATION_EXTRA, fromNotification);
        }

    }

}
