/*
 * Concrete subclass of LoggedOutActivity that reads the two fake-exit flags from the launch
 * intent, supplies its helpers, binds its views and is launched through a builder. onCreate swaps
 * in a private view-change notifier while init_ registers this activity, fills the inherited
 * helpers, reads the extras and installs the error handler. The previous notifier is restored
 * after super.onCreate. Setting the layout then fires onViewChanged, which binds the logo and
 * overlay, wires the two buttons, calls sendAlarmDangerAlarm and shows the top overlay. The
 * builder's fakeExit and fakeExitFromAlarm methods write the same extra keys that injectExtras_
 * reads.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoggedOutActivity_
        extends LoggedOutActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Same key strings LoggedOutActivity puts on the intent it sends to SplashSlideshowActivity.
     */
    public final static String FAKE_EXIT_EXTRA = "ALARM";
    public final static String FAKE_EXIT_FROM_ALARM_EXTRA = "FROM_ALARM";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier must be current while init_ registers this activity; the old one is
        // restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so fakeExit and fakeExitFromAlarm already hold the intent's
        // values when the base setup and onStart run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login_register_actyvity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type fails at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        // Needs both myErrorHandler and apiAction assigned above; called earlier, it would hit a
        // null apiAction or pass a null handler.
        setExceptionHandler();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload runs onViewChanged again after the layout is set.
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
     * Builder entry points; the fragment variants send results back to that fragment.
     */
    public static LoggedOutActivity_.IntentBuilder_ intent(Context context) {
        return new LoggedOutActivity_.IntentBuilder_(context);
    }

    public static LoggedOutActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LoggedOutActivity_.IntentBuilder_(fragment);
    }

    public static LoggedOutActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new LoggedOutActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        topOverlay = hasViews.internalFindViewById(R.id.top_overlay);
        logoImageView = ((ImageView) hasViews.internalFindViewById(R.id.logoImageView));
        View view_login_button = hasViews.internalFindViewById(R.id.login_button);
        View view_show_interest_button = hasViews.internalFindViewById(R.id.show_interest_button);
        // A layout without this button just gets no handler instead of failing.
        if (view_login_button!= null) {
            view_login_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoggedOutActivity_.this.goToLoginActivity();
                }
            });
        }
        if (view_show_interest_button!= null) {
            view_show_interest_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoggedOutActivity_.this.goToInterestActivity();
                }
            });
        }
        tuneSupportActionBar();
        addAppStateListener();
        // Runs on every onViewChanged, so a later setContentView would call it again.
        sendAlarmDangerAlarm();
        // Must follow the binding of topOverlay above, or it would act on null.
        setupViews();
    }

    /**
     * Only keys that are present overwrite the fields; missing keys keep the current values, so an
     * intent without them does not reset the flags.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FAKE_EXIT_EXTRA)) {
                fakeExit = extras_.getBoolean(FAKE_EXIT_EXTRA);
            }
            if (extras_.containsKey(FAKE_EXIT_FROM_ALARM_EXTRA)) {
                fakeExitFromAlarm = extras_.getBoolean(FAKE_EXIT_FROM_ALARM_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extras so a replacement intent updates the flags instead of keeping the first
     * intent's values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final java.lang.String error) {
        // Hands the base call to the main-thread executor with no delay, so it can be called from
        // a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoggedOutActivity_.super.showErrorDialog(error);
            }
        }
                , 0);
    }

    @Override
    protected void showErrorDialog(final java.lang.String title, final java.lang.String error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoggedOutActivity_.super.showErrorDialog(title, error);
            }
        }
                , 0);
    }

    @Override
    protected void revertProgress() {
        // Same main-thread hand-off for the base progress methods below.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoggedOutActivity_.super.revertProgress();
            }
        }
                , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoggedOutActivity_.super.hideProgrestBar();
            }
        }
                , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoggedOutActivity_.super.showProgressDialog();
            }
        }
                , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoggedOutActivity_.super.hideProgressDialog();
            }
        }
                , 0);
    }

    /**
     * Builds the launch intent; intent, context and lastOptions come from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<LoggedOutActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LoggedOutActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the host activity as context and keeps the fragment so a result goes back to
            // it.
            super(fragment.getActivity(), LoggedOutActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoggedOutActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Prefers the support fragment, then the platform fragment, then an Activity context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public LoggedOutActivity_.IntentBuilder_ fakeExit(boolean fakeExit) {
            // Stored under the ALARM key, which injectExtras_ reads back into fakeExit; returns
            // the builder for chaining.
            return super.extra(FAKE_EXIT_EXTRA, fakeExit);
        }

        public LoggedOutActivity_.IntentBuilder_ fakeExitFromAlarm(boolean fakeExitFromAlarm) {
            // Stored under the FROM_ALARM key, which injectExtras_ reads back into
            // fakeExitFromAlarm.
            return super.extra(FAKE_EXIT_FROM_ALARM_EXTRA, fakeExitFromAlarm);
        }

    }

}
