/*
 * Subclass of SettingsActivity, with intent builders to start it, that sets helper fields before
 * the base onCreate, binds views whenever a layout is set and moves UI methods onto the main
 * thread. onCreate makes this activity's notifier current while init_ registers the activity and
 * creates the GPS helper, remote config and ServerApiAction_. After super.onCreate it restores the
 * previous notifier. SettingsActivity.onCreate calls setContentView, so the override here fires
 * onViewChanged during that call, before the action bar is hidden. The dialog and progress
 * overrides each queue their super call on the main thread.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class SettingsActivity_ extends SettingsActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ attach to this activity's own notifier, and
        // restoring the previous one afterwards leaves whatever was current before unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Looks up the whole window; a missing id gives null, and the cast to T is unchecked.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Called before super.onCreate, so these fields exist by the time the base onCreate and
        // setContentView run.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView form notifies once per call, so every layout that is set re-runs
        // onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(Context context) {
        return new SettingsActivity_ .IntentBuilder_(context);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SettingsActivity_ .IntentBuilder_(fragment);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SettingsActivity_ .IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // These ids are looked up in the layout just set, here activity_contacts2; a layout
        // without them leaves the fields null, since findViewById returns null for a missing id.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // This runs inside the setContentView call from SettingsActivity.onCreate, so the hide
        // that follows there comes after this action bar setup.
        tuneSupportActionBar();
        addAppStateListener();
    }

    protected void showErrorDialog(final String error) {
        // Queued on the main thread; the caller returns before the dialog is shown.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SettingsActivity_.super.showErrorDialog(error);
            }

        }
        , 0);
    }

    /**
     * Queued the same way, with both strings passed to the base method in their original order.
     */
    protected void showErrorDialog(final String string, final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SettingsActivity_.super.showErrorDialog(string, error);
            }

        }
        , 0);
    }

    /**
     * Posted to the main thread, so it runs after the current main-thread task finishes.
     */
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SettingsActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SettingsActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    /**
     * Show and hide are both queued, so calls from any thread take effect in the order they were
     * made.
     */
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SettingsActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                SettingsActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }



    /**
     * Only the constructor used sets a fragment field, and startForResult picks the receiver of
     * the result from it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, because its activity is taken as the intent's
            // context.
            super(fragment.getActivity(), SettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first, then the platform fragment, then an Activity
            // context, and each gets the result for requestCode. A plain context can only start
            // the activity, so the request code is ignored and no result returns.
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

    }

}
