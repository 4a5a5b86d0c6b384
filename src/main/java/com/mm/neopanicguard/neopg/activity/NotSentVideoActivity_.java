/*
 * Completes NotSentVideoActivity. onCreate injects the GPS utility, remote config and server API,
 * then runs the parent's onCreate, then sets activity_video_list. Setting that layout fires a
 * notification that binds the progress and list views and calls loadVideosFromFolder. The dialog
 * and progress methods are moved onto the main thread, and uploadVideos onto a background thread;
 * each delegates to the parent's version. IntentBuilder_ builds the intent that opens this screen
 * from a context or from either kind of fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotSentVideoActivity_
    extends NotSentVideoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: init_ registers this activity on it, and each setContentView override
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this activity's own notifier; the
        // previous one is put back right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Helpers are injected before super.onCreate so the parent's onCreate can use them, but
        // the view fields stay null until the layout is set below.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the parent's onCreate triggers onViewChanged, which binds the
        // views and loads the videos.
        setContentView(R.layout.activity_video_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Generic lookup used by onViewChanged; the result type is inferred from the caller's
        // cast.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant fires onViewChanged. So each call rebinds the fields,
        // reruns the action bar and listener setup, and calls loadVideosFromFolder again.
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
     * Entry point for opening this screen: the returned builder launches NotSentVideoActivity_
     * from the given context.
     */
    public static NotSentVideoActivity_.IntentBuilder_ intent(Context context) {
        return new NotSentVideoActivity_.IntentBuilder_(context);
    }

    public static NotSentVideoActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NotSentVideoActivity_.IntentBuilder_(fragment);
    }

    public static NotSentVideoActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new NotSentVideoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout has no view with that id.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        listViewVideos = ((ListView) hasViews.internalFindViewById(R.id.listViewVideos));
        // The action bar, listener and loading steps run only after all four fields are bound.
        tuneSupportActionBar();
        addAppStateListener();
        loadVideosFromFolder();
    }

    @Override
    protected void showErrorDialog(final String message) {
        // With delay 0, UiThreadExecutor runs the parent's dialog on the main thread, so a caller
        // on a background thread can use it; the other UI wrappers below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotSentVideoActivity_.super.showErrorDialog(message);
            }
        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotSentVideoActivity_.super.showErrorDialog(title, message);
            }
        }, 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotSentVideoActivity_.super.revertProgress();
            }
        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotSentVideoActivity_.super.hideProgrestBar();
            }
        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotSentVideoActivity_.super.showProgressDialog();
            }
        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NotSentVideoActivity_.super.hideProgressDialog();
            }
        }, 0L);
    }

    @Override
    void uploadVideos(final String path) {
        // The parent's upload runs on a BackgroundExecutor thread instead of the caller's. Any
        // Throwable is handed to the default uncaught exception handler rather than lost with the
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NotSentVideoActivity_.super.uploadVideos(path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NotSentVideoActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NotSentVideoActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, and the fragment is kept so the result goes back
            // to it.
            super(fragment.getActivity(), NotSentVideoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), NotSentVideoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: the support fragment, then the framework fragment, then an Activity
            // context through ActivityCompat. A non-Activity context starts the screen with plain
            // startActivity, and requestCode is dropped.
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
