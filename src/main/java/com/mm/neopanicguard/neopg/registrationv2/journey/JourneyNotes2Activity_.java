/*
 * Subclass of JourneyNotes2Activity that supplies its dependencies and binds its views through the
 * AndroidAnnotations runtime. During onCreate this instance's notifier is made current while the
 * GPS helper, remote config and server API action are set, and only then does the base onCreate
 * run. Setting any content view fires the notifier, and onViewChanged then binds three views and
 * calls the base setup for the action bar and the app-state listener. Error, progress bar and
 * progress dialog methods are forwarded to the main thread, and IntentBuilder_ opens this screen
 * from a context or a fragment.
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

public final class JourneyNotes2Activity_
    extends JourneyNotes2Activity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity, fired from each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be restored once the base onCreate
        // returns; anything registering in between attaches to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must precede super.onCreate, since the base class may use the fields filled in here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets notifier listeners search this activity's window by id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Puts this activity on the now-current notifier so its onViewChanged runs after the
        // content view is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // A new ServerApiAction_ is built for each activity instance.
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification follows the base call so the views exist when they are looked up, and
        // it repeats on every setContentView call.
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

    public static JourneyNotes2Activity_.IntentBuilder_ intent(Context context) {
        return new JourneyNotes2Activity_.IntentBuilder_(context);
    }

    public static JourneyNotes2Activity_.IntentBuilder_ intent(Fragment fragment) {
        return new JourneyNotes2Activity_.IntentBuilder_(fragment);
    }

    public static JourneyNotes2Activity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new JourneyNotes2Activity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Until a layout with these ids is set, the fields remain null; each cast expects the
        // matching view class in the layout.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // Runs after the view fields are bound, so the action bar and app-state setup can use
        // them.
        tuneSupportActionBar();
        addAppStateListener();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // Posts the base call through UiThreadExecutor with zero delay so the dialog is shown on
        // the main thread whichever thread asked.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyNotes2Activity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyNotes2Activity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        // Progress reset goes through the same main-thread handoff.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyNotes2Activity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        // Hiding the progress bar also runs on the main thread via the executor.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyNotes2Activity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        // Show and hide of the progress dialog are both handed to the main thread in the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyNotes2Activity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyNotes2Activity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    /**
     * Intent builder for this activity; with a fragment, the fragment's activity serves as the
     * context and the fragment is kept so it can receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<JourneyNotes2Activity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, JourneyNotes2Activity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), JourneyNotes2Activity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), JourneyNotes2Activity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins, then the platform fragment, then an Activity context; a
            // plain context starts the activity with no request code and gets no result.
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
