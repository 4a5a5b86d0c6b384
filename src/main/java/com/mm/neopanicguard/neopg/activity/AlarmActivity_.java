/*
 * Subclass of AlarmActivity that fills in the superclass's beans, intent extras and view fields,
 * and moves some of its methods onto the main thread or a background executor. In onCreate, init_
 * looks up the singletons, reads the extras and registers this activity for view-change callbacks.
 * setContentView then triggers onViewChanged, which binds every view field, attaches the cancel
 * click handler and runs the superclass's setup methods. IntentBuilder_ writes the same extra keys
 * that injectExtras_ reads, so starting the screen through it sets the mandown and isTestAlarm
 * fields.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.video.FlashlightManager_;
import com.mm.neopanicguard.neopg.video.SoundAlarmManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmActivity_ extends AlarmActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by IntentBuilder_ (which writes them) and injectExtras_ (which reads
     * them); renaming one side alone makes the flags silently keep their defaults.
     */
    public final static String IS_TEST_ALARM_EXTRA = "isTestAlarm";
    public final static String MANDOWN_EXTRA = "mandown";
    /**
     * Per-instance notifier; only listeners registered while it is installed as the current
     * notifier receive this activity's view-change events.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so init_ must run
        // between the two replaceNotifier calls for this activity to get its own callbacks.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The superclass onCreate runs with the beans, extras and apiAction already set, so it can
        // use them.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the override below still notifies this
        // activity's own notifier, which calls onViewChanged and binds the views.
        setContentView(R.layout.activity_alarm);
    }

    /**
     * Unchecked cast: a view of the wrong type for the field only fails with ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public<T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        flashlightManager = FlashlightManager_.getInstance_(this);
        alarmManager = SoundAlarmManager_.getInstance_(this);
        // Extras are read after the beans are looked up; apiAction is created last and takes this
        // activity as its context.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    /**
     * Each setContentView variant notifies listeners, so replacing the content re-binds every
     * field and reruns the setup calls in onViewChanged.
     */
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

    /**
     * Entry points for starting this screen; pass the caller so startForResult can pick how to
     * launch.
     */
    public static AlarmActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmActivity_.IntentBuilder_(context);
    }

    public static AlarmActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlarmActivity_.IntentBuilder_(fragment);
    }

    public static AlarmActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new AlarmActivity_.IntentBuilder_(fragment);
    }

    /**
     * findViewById returns null for ids missing from the current layout; the cancel layout below
     * is the only view this method null-checks before use.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = hasViews.internalFindViewById(R.id.profile_name_textview);
        animationContainer = hasViews.internalFindViewById(R.id.avatar_container);
        screenBg = hasViews.internalFindViewById(R.id.homescreen_background);
        account_name_text_view = hasViews.internalFindViewById(R.id.account_name_text_view);
        alertSendingTextView = hasViews.internalFindViewById(R.id.alert_sending_text_view);
        gpsSendingTextView = hasViews.internalFindViewById(R.id.gps_sending_text_view);
        videoSendingTextView = hasViews.internalFindViewById(R.id.video_sending_text_view);
        imageView = hasViews.internalFindViewById(R.id.imageView);
        countdownText = hasViews.internalFindViewById(R.id.countdown_text);
        countDownContainer = hasViews.internalFindViewById(R.id.countdown_container);
        alert_text_view = hasViews.internalFindViewById(R.id.alert_text_view);
        gps_text_view = hasViews.internalFindViewById(R.id.gps_text_view);
        video_text_view = hasViews.internalFindViewById(R.id.video_text_view);
        video_text_layout = hasViews.internalFindViewById(R.id.video_text_layout);
        surfaceView = hasViews.internalFindViewById(R.id.surfaceView);
        View cancelAlertLayout = hasViews.internalFindViewById(R.id.cancel_alert_layout);
        if (cancelAlertLayout != null) {
            // Tapping the cancel area goes to the superclass's showCancelDialog.
            cancelAlertLayout .setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    showCancelDialog();
                }

            }
            );
        }
        // These calls run after every field above has been assigned, so they can use the bound
        // views.
        tuneSupportActionBar();
        addAppStateListener();
        redrawIcons();
        hideActionBar();
        initViews();
    }

    /**
     * A key that is absent leaves the field as the superclass set it; with no extras at all,
     * nothing changes.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MANDOWN_EXTRA)) {
                mandown = extras_.getBoolean(MANDOWN_EXTRA);
            }
            if (extras_.containsKey(IS_TEST_ALARM_EXTRA)) {
                isTestAlarm = extras_.getBoolean(IS_TEST_ALARM_EXTRA);
            }
        }
    }

    /**
     * Replacing the intent re-reads the two flags, so code that calls getIntent afterwards and the
     * fields stay in step.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Posted through UiThreadExecutor with zero delay, so callers on any thread can show the
     * dialog; the superclass method runs later on the main thread, not before this returns.
     */
    @Override
    protected void showErrorDialog(final String string) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmActivity_.super.showErrorDialog(string);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String description) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmActivity_.super.showErrorDialog(title, description);
            }
        }, 0L);
    }

    /**
     * Same main-thread hand-off as above for the progress and dialog methods that follow.
     */
    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AlarmActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    /**
     * Runs the superclass method on BackgroundExecutor so network work leaves the calling thread;
     * this call returns at once.
     */
    @Override
    void notifyTestAlertStart() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlarmActivity_.super.notifyTestAlertStart();
                } catch (Throwable e) {
                    // Any Throwable goes to the default uncaught-exception handler, so a failure
                    // is reported instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void notifyTestAlertCancel() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlarmActivity_.super.notifyTestAlertCancel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void stopRecording() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlarmActivity_.super.stopRecording();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendChangeTypeToServer(final Storage.AppState appState) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AlarmActivity_.super.sendChangeTypeToServer(appState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Intent builder whose fluent setters return this type; a context, platform fragment or
     * support fragment source decides how startForResult launches.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmActivity_.class);
        }

        /**
         * Uses the fragment's activity as context, so the fragment must already be attached when
         * the builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AlarmActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Order of preference: support fragment, then platform fragment, then an Activity context;
         * each receives the result for requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if ((context instanceof Activity)) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A plain Context cannot receive results, so requestCode is dropped and
                        // the activity is started normally.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stored under MANDOWN_EXTRA as a boolean, matching the getBoolean read in injectExtras_.
         */
        public AlarmActivity_.IntentBuilder_ mandown(boolean mandown) {
            return ((AlarmActivity_.IntentBuilder_) super.extra(MANDOWN_EXTRA, mandown));
        }

        /**
         * Stored under IS_TEST_ALARM_EXTRA, read back into isTestAlarm on creation or setIntent.
         */
        public AlarmActivity_.IntentBuilder_ isTestAlarm(boolean isTestAlarm) {
            return ((AlarmActivity_.IntentBuilder_) super.extra(IS_TEST_ALARM_EXTRA, isTestAlarm));
        }

    }

}
