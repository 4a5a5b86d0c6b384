/*
 * Subclass of DeterrentAlertActivity that wires in dependencies, intent extras and views, and
 * moves some calls onto other threads. In onCreate it installs its own view-change notifier,
 * injects singletons and extras, runs the base onCreate, restores the old notifier, and then sets
 * the alert layout. Setting the layout fires onViewChanged. That binds every view field, attaches
 * the cancel click listeners, and runs afterViews, redrawIcons, updateAvatar and initViews in that
 * order. Dialog and progress calls go through the UI-thread executor, and stopRecording runs on
 * the background executor. IntentBuilder_ builds start intents that carry three boolean extras.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class DeterrentAlertActivity_
    extends DeterrentAlertActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys read by injectExtras_ into the mandown, fromReceiver and fromNotification fields
     * and written by the IntentBuilder_ setters.
     */
    public final static String MANDOWN_EXTRA = "mandown";
    public final static String FROM_RECEIVER_EXTRA = "FROM_RECEIVER";
    public final static String FROM_NOTIFICATION_EXTRA = "from_notification";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means registerOnViewChangedListener in init_ attaches to
        // it. The previous notifier is put back after super.onCreate so that other injections are
        // not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the base onCreate has finished. The override below then
        // notifies, so view binding and the post-binding calls happen here.
        setContentView(R.layout.activity_alert);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Plain Activity lookup, so it returns null until a content view is set.
        return findViewById(id);
    }

    /**
     * Injection runs before super.onCreate, so the base onCreate already sees the singletons, the
     * extras and a fresh ServerApiAction_ made for this activity.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView overload notifies only after the superclass call, so listeners look
        // up views that are already inflated.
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
     * Entry points for building an intent that starts this activity from a Context, a platform
     * Fragment or a support Fragment.
     */
    public static DeterrentAlertActivity_.IntentBuilder_ intent(Context context) {
        return new DeterrentAlertActivity_.IntentBuilder_(context);
    }

    public static DeterrentAlertActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new DeterrentAlertActivity_.IntentBuilder_(fragment);
    }

    public static DeterrentAlertActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DeterrentAlertActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast throws if the layout gives an id another view type; an id missing from the
        // layout leaves its field null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        videoSendingTextView = ((TextView) hasViews.internalFindViewById(R.id.video_sending_text_view));
        account_name_text_view = ((TextView) hasViews.internalFindViewById(R.id.account_name_text_view));
        alert_text_view = ((TextView) hasViews.internalFindViewById(R.id.alert_text_view));
        gps_text_view = ((TextView) hasViews.internalFindViewById(R.id.gps_text_view));
        video_text_view = ((TextView) hasViews.internalFindViewById(R.id.video_text_view));
        video_text_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.video_text_layout));
        // This id is resolved from com.mm.safer.R rather than from the app's own R class.
        avatarImageView = ((ImageView) hasViews.internalFindViewById(com.mm.safer.R.id.avatarImageView));
        View view_cancel_alert = hasViews.internalFindViewById(R.id.cancel_alert_layout);
        View view_tv_cancel_alert = hasViews.internalFindViewById(R.id.tv_cancel_alert);
        // Listeners are attached only to the cancel views the layout contains.
        if (view_cancel_alert!= null) {
            view_cancel_alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelAlert();
                }

            }
            );
        }
        if (view_tv_cancel_alert!= null) {
            view_tv_cancel_alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelAlertWithTextView();
                }

            }
            );
        }
        // These calls must follow binding: redrawIcons reads video_text_view without a null check,
        // and initViews writes to the name label.
        tuneSupportActionBar();
        addAppStateListener();
        afterViews();
        redrawIcons();
        updateAvatar();
        initViews();
    }

    /**
     * Only keys that are present overwrite their fields. A missing key or a null bundle leaves the
     * earlier value, so an intent with fewer extras keeps the old flags.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(MANDOWN_EXTRA)) {
                mandown = (extras_.getBoolean(MANDOWN_EXTRA));
            }
            if (extras_.containsKey(FROM_RECEIVER_EXTRA)) {
                fromReceiver = (extras_.getBoolean(FROM_RECEIVER_EXTRA));
            }
            if (extras_.containsKey(FROM_NOTIFICATION_EXTRA)) {
                fromNotification = (extras_.getBoolean(FROM_NOTIFICATION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Each replacement intent has its extras read again into the fields.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String s) {
        // Hands the base dialog call to the UI-thread executor with no delay and an empty id, so
        // callers on background threads can use it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertActivity_.super.showErrorDialog(s);
            }
        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertActivity_.super.showErrorDialog(title, message);
            }
        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        // Same UI-thread hand-off as the dialog methods, here for the progress revert; the two
        // progress-bar and progress-dialog overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertActivity_.super.revertProgress();
            }
        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertActivity_.super.hideProgrestBar();
            }
        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertActivity_.super.showProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertActivity_.super.hideProgressDialog();
            }
        }
        , 0);
    }

    @Override
    void stopRecording() {
        // The base stopRecording runs on the background executor. Any Throwable is passed to the
        // default uncaught-exception handler, so the failure is reported instead of being lost in
        // the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeterrentAlertActivity_.super.stopRecording();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
        );
    }

    /**
     * Builds the start intent and remembers which fragment, if any, started it, so that results go
     * back to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DeterrentAlertActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DeterrentAlertActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment for result
            // delivery.
            super(fragment.getActivity(), DeterrentAlertActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DeterrentAlertActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Tries a support fragment first, then a platform fragment, then an Activity context
         * through ActivityCompat. A non-Activity context, such as an application Context, falls
         * back to startActivity, so the request code is ignored and no result comes back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
         * Typed wrappers over extra() that keep the fluent chain on IntentBuilder_.
         */
        public DeterrentAlertActivity_.IntentBuilder_ mandown(boolean mandown) {
            return ((DeterrentAlertActivity_.IntentBuilder_) super.extra(MANDOWN_EXTRA, mandown));
        }

        public DeterrentAlertActivity_.IntentBuilder_ fromReceiver(boolean fromReceiver) {
            return ((DeterrentAlertActivity_.IntentBuilder_) super.extra(FROM_RECEIVER_EXTRA, fromReceiver));
        }

        public DeterrentAlertActivity_.IntentBuilder_ fromNotification(boolean fromNotification) {
            return ((DeterrentAlertActivity_.IntentBuilder_) super.extra(FROM_NOTIFICATION_EXTRA, fromNotification));
        }

    }

}
