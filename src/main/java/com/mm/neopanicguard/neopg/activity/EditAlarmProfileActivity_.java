/*
 * Wraps EditAlarmProfileActivity to wire up its alarm-profile editing screen. In onCreate it
 * injects the GPS and remote-config helpers, the profile name from the launching intent and a
 * ServerApiAction_, and then inflates the layout. Each setContentView call fires onViewChanged.
 * That method looks up the view fields, attaches click and seek-bar listeners that forward to the
 * parent's handlers, and runs the parent's setup steps in a fixed order. Dialog and progress
 * methods are moved onto the UI thread, and saveServerSettings runs on a background executor. The
 * nested IntentBuilder_ builds and starts the intent that opens this screen.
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
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.registrationv2.views.SeekBarWithValue;
import com.mm.neopanicguard.neopg.registrationv2.views.SegmentedView;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditAlarmProfileActivity_
        extends EditAlarmProfileActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Intent extra key for the profile name. injectExtras_ reads it and
     * IntentBuilder_.bundleProfileName writes it, so both sides stay in step only through this
     * constant.
     */
    public static final String BUNDLE_PROFILE_NAME_EXTRA = "ViewTag";
    /**
     * Notifier owned by this activity instance. init_ registers the activity on it, and every
     * setContentView override fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one, so registerOnViewChangedListener inside
        // init_ attaches to it; the previous notifier is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the helpers, bundleProfileName and apiAction are
        // already set while the parent's onCreate runs, but the view fields are still null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is inflated only after the parent's onCreate. This call goes through the
        // override below, which binds the views and runs the setup steps.
        setContentView(R.layout.activity_edit_alarm_profile);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup that onViewChanged uses through the HasViews interface; it simply delegates to
        // the activity's own findViewById.
        return findViewById(id);
    }

    /**
     * Registers the listener first, then fills the injected fields; the extras come from
     * getIntent(), which is already set during onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds the views once the content is attached. Each setContentView variant does this, so
        // replacing the content rebinds all view fields and listeners and reruns the setup steps.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for opening this screen from a Context; chain bundleProfileName and start or
     * startForResult on the returned builder.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = (ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = (TextView) hasViews.internalFindViewById(R.id.profile_name_textview);
        currentProfileControl = (SegmentedView) hasViews.internalFindViewById(R.id.currentProfileControl);
        alarmCheckBox = (Switch) hasViews.internalFindViewById(R.id.enable_alarm_checkbox);
        pulseCheckBox = (Switch) hasViews.internalFindViewById(R.id.pulse_checkbox);
        hearbeatCheckBox = (Switch) hasViews.internalFindViewById(R.id.hearbeat_checkbox);
        videoCheckBox = (Switch) hasViews.internalFindViewById(R.id.video_record_chekbox);
        useFrontCameraCheckBox = (Switch) hasViews.internalFindViewById(R.id.use_front_camera_chekbox);
        videoSeekBar = (SeekBarWithValue) hasViews.internalFindViewById(R.id.number_of_videos_seek_bar);
        lengthSeekBar = (SeekBarWithValue) hasViews.internalFindViewById(R.id.shake_length_seek_bar);
        pressAndHoldSeekBar = (SeekBarWithValue) hasViews.internalFindViewById(R.id.press_and_hold_length_seek_bar);
        videoLengthSeekBar = (SeekBarWithValue) hasViews.internalFindViewById(R.id.length_of_videos_seek_bar);
        shakeSeekBar = (SeekBarWithValue) hasViews.internalFindViewById(R.id.shake_strength_seek_bar);
        alarm_container = hasViews.internalFindViewById(R.id.alarm_container);
        video_record_layout = hasViews.internalFindViewById(R.id.video_record_layout);
        profileDescription = (TextView) hasViews.internalFindViewById(R.id.profileDescription);
        activationTypeControl = (SegmentedView) hasViews.internalFindViewById(R.id.activationTypeControl);
        soft_alert_check_box = (Switch) hasViews.internalFindViewById(R.id.soft_alert_active_button);
        softalert = hasViews.internalFindViewById(R.id.soft_alert_row);
        // These three views only receive click handlers, so they are kept as locals instead of
        // fields.
        View view_save_button = hasViews.internalFindViewById(R.id.save_button);
        View view_alert_backgroundt_row = hasViews.internalFindViewById(R.id.alert_background_row);
        View view_reset_button = hasViews.internalFindViewById(R.id.reset_button);
        // Listeners are attached only to views that exist, so a layout without a button simply
        // gets no handler.
        if (view_save_button != null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.saveBtn();
                }
            });
        }
        if (view_alert_backgroundt_row != null) {
            view_alert_backgroundt_row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.replaceAlertBG();
                }
            });
        }
        if (view_reset_button != null) {
            view_reset_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditAlarmProfileActivity_.this.resetSettings();
                }
            });
        }
        // Every progress change reaches the parent's handler, including changes made by
        // setProgress in code, because fromUser is ignored; the start and stop tracking callbacks
        // do nothing.
        if (lengthSeekBar != null) {
            lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EditAlarmProfileActivity_.this.shakeLengthProgressChange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (pressAndHoldSeekBar != null) {
            pressAndHoldSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EditAlarmProfileActivity_.this.pressAndHoldLengthProgressChange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (shakeSeekBar != null) {
            shakeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EditAlarmProfileActivity_.this.shakeProgressChange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (videoSeekBar != null) {
            videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EditAlarmProfileActivity_.this.videoCountProgressChange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        if (videoLengthSeekBar != null) {
            videoLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    EditAlarmProfileActivity_.this.videoLengthProgressChange(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        // The parent's setup steps run only after all views and listeners are bound, so they can
        // use the view fields. Any seek-bar progress set from here on also fires the handlers
        // above.
        tuneSupportActionBar();
        addAppStateListener();
        hideUIByBuildConfig();
        loadFromSettings();
        hideActionBar();
        hideVideoRecordingIfNeeded();
        heartbeatHideIfNeeded();
        pulseHideIfNeeded();
    }

    private void injectExtras_() {
        // getExtras() is null when the intent carries no extras. If the key is missing,
        // bundleProfileName keeps whatever value it already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(BUNDLE_PROFILE_NAME_EXTRA)) {
                bundleProfileName = extras_.getString(BUNDLE_PROFILE_NAME_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reinjects the extras so bundleProfileName follows the replacement intent. A new intent
        // without the key leaves the old name in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Runs the parent's dialog code on the main thread through UiThreadExecutor with an empty
        // id and zero delay, so a background task such as saveServerSettings can report errors
        // safely.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditAlarmProfileActivity_.super.showErrorDialog(message);
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditAlarmProfileActivity_.super.showErrorDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void revertProgress() {
        // Same UI-thread dispatch as above, applied to the parent's progress revert.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditAlarmProfileActivity_.super.revertProgress();
            }
        }, 0);
    }

    @Override
    protected void hideProgrestBar() {
        // Same UI-thread dispatch, applied to hiding the progress bar.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditAlarmProfileActivity_.super.hideProgrestBar();
            }
        }, 0);
    }

    @Override
    public void showProgressDialog() {
        // Same UI-thread dispatch; the parent's progress dialog is shown on the main thread
        // whatever the caller's thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditAlarmProfileActivity_.super.showProgressDialog();
            }
        }, 0);
    }

    @Override
    public void hideProgressDialog() {
        // Same UI-thread dispatch for hiding the progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EditAlarmProfileActivity_.super.hideProgressDialog();
            }
        }, 0);
    }

    @Override
    void saveServerSettings() {
        // Runs the parent's save on a BackgroundExecutor task with an empty id and serial and zero
        // delay, so it never blocks the main thread. Its UI feedback goes through the dispatching
        // overrides above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    EditAlarmProfileActivity_.super.saveServerSettings();
                } catch (Throwable e) {
                    // Any Throwable from the save is passed to the default uncaught-exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder for the intent that opens this activity. It remembers which kind of fragment started
     * it, so that startForResult can deliver the result to that caller.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of these two fields is set, depending on which constructor was used; both
         * stay null for the Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EditAlarmProfileActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), EditAlarmProfileActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EditAlarmProfileActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then Activity context. For a
            // non-Activity context it falls back to a plain startActivity, where requestCode is
            // dropped and no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition animation on the context after the
            // launch.
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ bundleProfileName(String bundleProfileName) {
            // Stores the name under the shared key that injectExtras_ reads, and returns this
            // builder for chaining.
            return super.extra(BUNDLE_PROFILE_NAME_EXTRA, bundleProfileName);
        }
    }
}
