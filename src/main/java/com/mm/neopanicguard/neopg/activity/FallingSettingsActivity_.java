/*
 * Concrete subclass of FallingSettingsActivity that binds its views, supplies its helper objects,
 * moves several UI helpers onto the main thread and offers an intent builder for launching it. In
 * onCreate it swaps in its own view-change notifier, registers itself, runs super.onCreate and
 * then restores the previous notifier. The setContentView that follows fires onViewChanged, which
 * looks up the widgets, attaches the two button handlers and calls resume() last. That order
 * matters because resume() reads the check box and seek bars, which stay null until onViewChanged
 * assigns them.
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
import android.widget.SeekBar;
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

public final class FallingSettingsActivity_
        extends FallingSettingsActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this activity's listener, so view changes here notify no other screen.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one must be
        // current while init_ runs; the old one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the override below, which sets the layout and then runs onViewChanged.
        setContentView(R.layout.activity_falling_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type fails with ClassCastException at the caller's
        // assignment, not here.
        return ((T) findViewById(id));
    }

    /**
     * Fills inherited collaborators; apiAction gets a fresh instance, while the other two come
     * from getInstance_ factories.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload runs onViewChanged again, which rebinds the views and
        // calls resume() again.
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
     * Builder entry points; the fragment variants make startForResult deliver the result to that
     * fragment.
     */
    public static FallingSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new FallingSettingsActivity_.IntentBuilder_(context);
    }

    public static FallingSettingsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FallingSettingsActivity_.IntentBuilder_(fragment);
    }

    public static FallingSettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new FallingSettingsActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // These three fields are inherited and bound here along with this screen's own widgets.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        checkBox = ((CheckBox) hasViews.internalFindViewById(R.id.falling_enable));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.falling_time));
        fallingSecondsTextview = ((TextView) hasViews.internalFindViewById(R.id.falling_seconds_textview));
        sensitivityG_seek_bar = ((SeekBar) hasViews.internalFindViewById(R.id.sensitivityG_seek_bar));
        backPower = ((TextView) hasViews.internalFindViewById(R.id.g_power_textview));
        View view_mandown_restore = hasViews.internalFindViewById(R.id.button_mandown_restore);
        View view_test = hasViews.internalFindViewById(R.id.test);
        // A layout without this button just gets no handler instead of failing.
        if (view_mandown_restore != null) {
            view_mandown_restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FallingSettingsActivity_.this.restoreToDefault();
                }
            });
        }
        if (view_test != null) {
            view_test.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FallingSettingsActivity_.this.startTest();
                }
            });
        }
        tuneSupportActionBar();
        addAppStateListener();
        // Runs last so every widget above is assigned before resume() reads it.
        resume();
    }

    @Override
    protected void showErrorDialog(final java.lang.String error) {
        // Hands the base call to the main-thread executor with no delay and an empty id, so
        // callers on worker threads can show the dialog safely for the views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FallingSettingsActivity_.super.showErrorDialog(error);
            }
        }
                , 0);
    }

    @Override
    protected void showErrorDialog(final java.lang.String title, final java.lang.String error) {
        // Same main-thread hand-off as the one-argument version.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FallingSettingsActivity_.super.showErrorDialog(title, error);
            }
        }
                , 0);
    }

    @Override
    protected void revertProgress() {
        // Like the dialogs above, runs the base method on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FallingSettingsActivity_.super.revertProgress();
            }
        }
                , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FallingSettingsActivity_.super.hideProgrestBar();
            }
        }
                , 0);
    }

    @Override
    public void showProgressDialog() {
        // Same main-thread hand-off for the progress dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FallingSettingsActivity_.super.showProgressDialog();
            }
        }
                , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FallingSettingsActivity_.super.hideProgressDialog();
            }
        }
                , 0);
    }

    /**
     * Builds the launch intent; intent, context and lastOptions come from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, FallingSettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as context and keeps the fragment so a result goes
            // back to it.
            super(fragment.getActivity(), FallingSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), FallingSettingsActivity_.class);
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
                        // requestCode is dropped and the screen is just started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
