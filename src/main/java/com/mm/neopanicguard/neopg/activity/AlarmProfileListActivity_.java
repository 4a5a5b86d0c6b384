/*
 * Subclass of AlarmProfileListActivity that injects GPS, remote config and server API helpers,
 * binds views and click handlers once a layout is set, and runs six dialog and progress methods on
 * the UI thread. onCreate makes this activity's notifier current while init_ registers the
 * listener and super.onCreate runs, then sets activity_alarm_profile_list. Each setContentView
 * overload notifies the listener, so onViewChanged finds the views, attaches listeners and loads
 * the saved profile. The static intent methods return an IntentBuilder_ that can start this class
 * from a context, a framework fragment or a support fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public final class AlarmProfileListActivity_
    extends AlarmProfileListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; setContentView fires it directly, not through the current static
     * notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while init_ and super.onCreate run, so registrations made
        // there go to this activity; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore, yet binding still happens because setContentView
        // fires the instance field onViewChangedNotifier_.
        setContentView(R.layout.activity_alarm_profile_list);
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the type the caller assigns to decides T, and a mismatch fails at
        // assignment.
        return((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned before super.onCreate, so these fields are already set when the superclass
        // onCreate body runs.
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a second setContentView call binds the views again and
        // attaches fresh listeners.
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

    public static AlarmProfileListActivity_.IntentBuilder_ intent(Context context) {
        return new AlarmProfileListActivity_.IntentBuilder_(context);
    }

    public static AlarmProfileListActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new AlarmProfileListActivity_.IntentBuilder_(fragment);
    }

    public static AlarmProfileListActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new AlarmProfileListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = (ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = (TextView) hasViews.internalFindViewById(R.id.profile_name_textview);
        personalRadioButton = (CheckBox) hasViews.internalFindViewById(R.id.personal_radio_button);
        deterrentRadioButton = (CheckBox) hasViews.internalFindViewById(R.id.deterrent_radio_button);
        stealthlRadioButton = (CheckBox) hasViews.internalFindViewById(R.id.stealth_radio_button);
        // These four views are needed only to attach listeners, so they stay local.
        View view_edit_deterrent = hasViews.internalFindViewById(R.id.edit_deterrent);
        View view_edit_personal = hasViews.internalFindViewById(R.id.edit_personal);
        View view_edit_stealth = hasViews.internalFindViewById(R.id.edit_stealth);
        View view_save_button = hasViews.internalFindViewById(R.id.save_button);
        // Each listener is attached only when the view is present; the three edit views share
        // goToEditAlarmProfileActivity and are told apart by their tags.
        if (view_edit_deterrent!= null) {
            view_edit_deterrent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditAlarmProfileActivity(view);
                }
            });
        }
        if (view_edit_personal!= null) {
            view_edit_personal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditAlarmProfileActivity(view);
                }
            });
        }
        if (view_edit_stealth!= null) {
            view_edit_stealth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToEditAlarmProfileActivity(view);
                }
            });
        }
        // profileChosen reads the clicked box's tag, so each box's tag must be one of the three
        // names it compares against.
        if (personalRadioButton!= null) {
            personalRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileChosen(view);
                }
            });
        }
        if (deterrentRadioButton!= null) {
            deterrentRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileChosen(view);
                }
            });
        }
        if (stealthlRadioButton!= null) {
            stealthlRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    profileChosen(view);
                }
            });
        }
        // The save button only finishes the activity; the actual save happens in onPause.
        if (view_save_button!= null) {
            view_save_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveBtn();
                }
            });
        }
        // Order matters: loadFromSettings needs the three check boxes bound above and assigns
        // storage, which saveSettings later uses.
        tuneSupportActionBar();
        addAppStateListener();
        loadFromSettings();
        hideActionBar();
    }

    @Override
    protected void showErrorDialog(final String s) {
        // Hands the superclass call to the UI thread with zero delay, so it may be invoked from a
        // background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlarmProfileListActivity_.super.showErrorDialog(s);
            }
        }
        , 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        // Same UI-thread hand-off as the one-argument overload.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlarmProfileListActivity_.super.showErrorDialog(title, message);
            }
        }
        , 0L);
    }

    @Override
    protected void revertProgress() {
        // Progress views are touched only on the UI thread through this hand-off.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlarmProfileListActivity_.super.revertProgress();
            }
        }
        , 0L);
    }

    @Override
    protected void hideProgrestBar() {
        // Same UI-thread hand-off for hiding the progress bar.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlarmProfileListActivity_.super.hideProgrestBar();
            }
        }
        , 0L);
    }

    @Override
    public void showProgressDialog() {
        // Same UI-thread hand-off for showing the progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlarmProfileListActivity_.super.showProgressDialog();
            }
        }
        , 0L);
    }

    @Override
    public void hideProgressDialog() {
        // Same UI-thread hand-off for hiding the progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AlarmProfileListActivity_.super.hideProgressDialog();
            }
        }
        , 0L);
    }

    /**
     * Builds the Intent for AlarmProfileListActivity_ and remembers which kind of caller, if any,
     * should start it for a result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlarmProfileListActivity_.IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, by the constructor used; both stay null for the
         * plain context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AlarmProfileListActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), AlarmProfileListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), AlarmProfileListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The caller is chosen in order: support fragment, framework fragment, Activity, plain
            // context. Every path except the plain context passes lastOptions.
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
            // The returned starter is bound to the builder's context whichever path started the
            // activity.
            return new PostActivityStarter(context);
        }

    }

}
