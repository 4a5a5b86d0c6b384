/*
 * Subclass of Journey2Activity that fills in its dependencies and views through the
 * AndroidAnnotations runtime. onCreate makes this instance's notifier current and sets the GPS
 * helper, remote config and server API action before the base onCreate runs, then restores the
 * previous notifier. Each setContentView overload notifies the listener, so onViewChanged binds
 * the progress layout, progress wheel and profile name view, then sets up the action bar and
 * app-state listener. Progress and error-dialog methods are rerouted to the main thread, and
 * IntentBuilder_ starts this activity from a context or a fragment.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey;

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

public final class Journey2Activity_
    extends Journey2Activity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; listeners registered while it is current are told when the content
     * view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier for the span of init_ and the base onCreate makes
        // registrations during that time land on this instance, and restoring the previous one
        // afterwards leaves other components as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the base class
        // uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // View lookup used by onViewChanged, searching this activity's window.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity on the notifier made current in onCreate, which is how
        // onViewChanged gets called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // The API action is created new for this activity, while the GPS helper and remote config
        // come from getInstance_.
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call means the layout is in place when onViewChanged looks up
        // its views; every overload does the same, so a second setContentView binds the views
        // again.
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

    public static Journey2Activity_.IntentBuilder_ intent(Context context) {
        return new Journey2Activity_.IntentBuilder_(context);
    }

    public static Journey2Activity_.IntentBuilder_ intent(Fragment fragment) {
        return new Journey2Activity_.IntentBuilder_(fragment);
    }

    public static Journey2Activity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new Journey2Activity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The three view fields stay null until a content view with these ids is set, and the
        // casts assume the layout's view types match.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // Called only after the views are bound, so these base methods can rely on them.
        tuneSupportActionBar();
        addAppStateListener();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Hands the base call to UiThreadExecutor with zero delay so it runs on the main thread,
        // which lets code on other threads request the dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Journey2Activity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Journey2Activity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        // Same main-thread handoff as the dialog methods, applied to the progress reset.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Journey2Activity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Journey2Activity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        // Showing and hiding the progress dialog are routed the same way, so either may be
        // requested from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Journey2Activity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Journey2Activity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    /**
     * Builds intents that open this activity; the fragment constructors take the fragment's
     * activity as the context and remember the fragment so a result returns to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<Journey2Activity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, Journey2Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), Journey2Activity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), Journey2Activity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence is support fragment, then platform fragment, then an Activity context;
            // any other context starts the activity without a request code, so no result comes
            // back.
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
