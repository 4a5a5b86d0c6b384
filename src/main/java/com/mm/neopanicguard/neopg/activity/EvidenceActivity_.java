/*
 * Wraps the evidence-recording screen. It injects its helpers, binds its views once a layout is
 * set and moves selected parent methods onto the main thread or a background thread. During
 * onCreate, init_ registers this object with a notifier that is swapped in for that moment; the
 * parent's onCreate runs; then setting the layout fires onViewChanged. onViewChanged fills the
 * view fields, attaches click handlers and runs the parent's setup hooks. Camera setup and video
 * upload go to BackgroundExecutor, and UI-updating overrides such as dialogs, progress and preview
 * go through UiThreadExecutor. IntentBuilder_ builds and starts the Intent for this class from a
 * Context or either kind of Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public final class EvidenceActivity_
    extends EvidenceActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds this activity as its view-change listener. Every
     * setContentView overload calls it after the layout is in place, so the view fields and click
     * handlers are bound again each time a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one so that the registration in init_ lands
        // here. The returned previous notifier is restored right after the parent's onCreate, so
        // listeners registered later are not added to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs after init_, so mGpsUtils, mRemoteConfig and apiAction are already assigned when
        // the parent's onCreate executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here calls the overridden setContentView, which notifies
        // onViewChangedNotifier_ and so calls onViewChanged with this activity. The view fields
        // are therefore null until this line has run.
        setContentView(R.layout.activity_evidence);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through the HasViews interface; it returns whatever
        // findViewById returns, including null for an id absent from the layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Must run while onViewChangedNotifier_ is the current notifier, because that is what
        // sends this activity's onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // A new ServerApiAction_ is constructed for this activity each time init_ runs, while the
        // GPS and remote-config helpers come from getInstance_.
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call ensures the new layout's views exist before
        // onViewChanged looks them up.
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
     * Entry point for starting this screen, e.g. EvidenceActivity_.intent(context).start(), or
     * startForResult(code) when a result is wanted.
     */
    public static EvidenceActivity_ .IntentBuilder_ intent(Context context) {
        return new EvidenceActivity_ .IntentBuilder_(context);
    }

    public static EvidenceActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new EvidenceActivity_ .IntentBuilder_(fragment);
    }

    public static EvidenceActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new EvidenceActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        record_video = ((RelativeLayout) hasViews.internalFindViewById(R.id.record_video));
        confirm_video = ((RelativeLayout) hasViews.internalFindViewById(R.id.confirm_video));
        time = ((TextView) hasViews.internalFindViewById(R.id.time));
        surfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.preview_view));
        redCircleView = hasViews.internalFindViewById(R.id.rec);
        btnStart = ((ImageButton) hasViews.internalFindViewById(R.id.evidence_button_record));
        btnStop = ((ImageButton) hasViews.internalFindViewById(R.id.evidence_button_stop));
        flash = ((ImageView) hasViews.internalFindViewById(R.id.flash));
        changeCamera = ((ImageView) hasViews.internalFindViewById(R.id.changeCamera));
        play = ((ImageView) hasViews.internalFindViewById(R.id.play));
        pause = ((ImageView) hasViews.internalFindViewById(R.id.pause));
        retake = ((TextView) hasViews.internalFindViewById(R.id.retake));
        sendVideo = ((TextView) hasViews.internalFindViewById(R.id.use_video));
        // Each listener is attached only if its view was found, so a layout lacking one of these
        // ids leaves that control without a handler instead of throwing.
        if (btnStart!= null) {
            // Start and stop both call btnStartStopRecordingOnClick; the clicked View is passed
            // along so that handler can tell the two buttons apart.
            btnStart.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.btnStartStopRecordingOnClick(view);
                }

            }
            );
        }
        if (btnStop!= null) {
            btnStop.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.btnStartStopRecordingOnClick(view);
                }

            }
            );
        }
        if (changeCamera!= null) {
            changeCamera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.btnChangeCameraOnClick(view);
                }

            }
            );
        }
        if (retake!= null) {
            retake.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.retakeVideo();
                }

            }
            );
        }
        if (play!= null) {
            play.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.play();
                }

            }
            );
        }
        if (pause!= null) {
            pause.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.pause();
                }

            }
            );
        }
        if (sendVideo!= null) {
            sendVideo.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    EvidenceActivity_.this.useVideo();
                }

            }
            );
        }
        // These three parent hooks run after all fields and listeners are set. Because this method
        // runs on every setContentView call, they run again if the layout is replaced.
        tuneSupportActionBar();
        addAppStateListener();
        onAfterViews();
    }

    @Override
    protected void showErrorDialog(final String s) {
        // Queues the parent's dialog code on the main thread, so callers on a background thread,
        // such as the upload task, can report errors.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showErrorDialog(s);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showErrorDialog(title, message);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    @Override
    protected void hideCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.hideCameraPreview();
            }

        }
        , 0);
    }

    /**
     * Unlike the other main-thread overrides, this one is scheduled with a 200 ms delay before the
     * parent's showCameraPreview runs.
     */
    @Override
    protected void showCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showCameraPreview();
            }

        }
        , 200);
    }

    @Override
    protected void forceStopActivity() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.forceStopActivity();
            }

        }
        , 0);
    }

    @Override
    protected void restartCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.restartCameraPreview();
            }

        }
        , 0);
    }

    @Override
    protected void startCameraPreview() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.startCameraPreview();
            }

        }
        , 0);
    }

    @Override
    public void uploadEvidenceShowResult(final boolean success) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.uploadEvidenceShowResult(success);
            }

        }
        , 0);
    }

    @Override
    protected void adjustPreviewSize() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.adjustPreviewSize();
            }

        }
        , 0);
    }

    @Override
    protected void showToast(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.showToast(text);
            }

        }
        , 0);
    }

    @Override
    protected void updateStartButtonState() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                EvidenceActivity_.super.updateStartButtonState();
            }

        }
        , 0);
    }

    @Override
    protected void doInitCameraInBackground(final SurfaceHolder surfaceHolder) {
        // Moves the parent's camera initialisation off the calling thread; the caller returns
        // before the camera is ready.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvidenceActivity_.super.doInitCameraInBackground(surfaceHolder);
                } catch (Throwable e) {
                    // Any failure in the background task is handed to the default
                    // uncaught-exception handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void uploadEvidenceVideo(final String videoFile, final String title, final String description) {
        // The parent's upload runs on a background thread. Results reach the UI through
        // uploadEvidenceShowResult, which this class moves back to the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    EvidenceActivity_.super.uploadEvidenceVideo(videoFile, title, description);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder that targets EvidenceActivity_ and remembers which kind of Fragment, if any, should
     * own a result request.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<EvidenceActivity_ .IntentBuilder_>
    {

        /**
         * At most one of these two fields is set, depending on which constructor was used; both
         * stay null when built from a Context.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, EvidenceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The Intent is bound to the fragment's host activity, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), EvidenceActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), EvidenceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity Context cannot receive results, so the request code is
                        // dropped and the activity is started plainly; building from an
                        // application context, for example, ends here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
