/*
 * Subclass of AlarmFragment that binds its views, injects camera, flashlight and sound alarm
 * managers, and runs four of its methods on a background executor. During onCreate this instance's
 * OnViewChangedNotifier is made current so that init_ registers the fragment as its listener.
 * onCreateView keeps the root view in contentView_, and onViewCreated fires the notifier, whose
 * callback onViewChanged looks up each view field through internalFindViewById. onDestroyView
 * clears the root and every bound field until the next view is made. Instances come from
 * builder(), which attaches the builder's arguments.
 */
package com.mm.neopanicguard.neopg.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.video.FlashlightManager_;
import com.mm.neopanicguard.neopg.video.SoundAlarmManager_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmFragment_
    extends AlarmFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the fragment's layout, and the only tree internalFindViewById searches; it is null
     * before onCreateView and after onDestroyView.
     */
    private View contentView_;
    /**
     * Holds the listeners registered while onCreate runs and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for init_ and the superclass onCreate, so registrations
        // made there land on this fragment's notifier; the previous one is then put back for other
        // components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("TypeParameterUnusedInFormals")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view yet, every lookup yields null, so onViewChanged leaves fields null instead
        // of failing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass takes precedence; activity_alarm is inflated only when
        // super returns null, with attachToRoot false because the fragment manager adds the view
        // to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_alarm, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view tree be released; any of these fields read
        // after this point is null.
        contentView_ = null;
        animationContainer = null;
        screenBg = null;
        account_name_text_view = null;
        alertSendingTextView = null;
        gpsSendingTextView = null;
        videoSendingTextView = null;
        imageView = null;
        countdownText = null;
        countDownContainer = null;
        alert_text_view = null;
        gps_text_view = null;
        video_text_view = null;
        video_sending_text_view = null;
        video_text_layout = null;
        surfaceView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this fragment with the notifier that onCreate made current, so the later
        // notifyViewChanged reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The managers are obtained with the host activity, which the framework attaches before
        // onCreate runs.
        cameraManager = CameraManager_.getInstance_(getActivity());
        flashlightManager = FlashlightManager_.getInstance_(getActivity());
        alarmManager = SoundAlarmManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Firing after super.onViewCreated means onViewChanged runs once the superclass has
        // handled the new view, and contentView_ is already set, so lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AlarmFragment_.FragmentBuilder_ builder() {
        return new AlarmFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The generic return of internalFindViewById takes the field's type; a view of another
        // type fails with ClassCastException at assignment.
        animationContainer = hasViews.internalFindViewById(R.id.avatar_container);
        screenBg = hasViews.internalFindViewById(R.id.homescreen_background);
        account_name_text_view = (TextView) hasViews.internalFindViewById(R.id.account_name_text_view);
        alertSendingTextView = (TextView) hasViews.internalFindViewById(R.id.alert_sending_text_view);
        gpsSendingTextView = (TextView) hasViews.internalFindViewById(R.id.gps_sending_text_view);
        videoSendingTextView = (TextView) hasViews.internalFindViewById(R.id.video_sending_text_view);
        imageView = (ImageView) hasViews.internalFindViewById(R.id.imageView);
        countdownText = (TextView) hasViews.internalFindViewById(R.id.countdown_text);
        countDownContainer = hasViews.internalFindViewById(R.id.countdown_container);
        alert_text_view = (TextView) hasViews.internalFindViewById(R.id.alert_text_view);
        gps_text_view = (TextView) hasViews.internalFindViewById(R.id.gps_text_view);
        video_text_view = (TextView) hasViews.internalFindViewById(R.id.video_text_view);
        video_text_layout = (LinearLayout) hasViews.internalFindViewById(R.id.video_text_layout);
        surfaceView = (SurfaceView) hasViews.internalFindViewById(R.id.surfaceView);
        // The cancel area is looked up only to attach a listener; when the layout lacks it, no
        // listener is set and no error occurs.
        View view_cancel_alert_layout = hasViews.internalFindViewById(R.id.cancel_alert_layout);
        if (view_cancel_alert_layout!= null) {
            view_cancel_alert_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlarmFragment_.this.showCancelDialog();
                }
            });
        }
        // This field is an alias: it refers to the same view as videoSendingTextView.
        video_sending_text_view = videoSendingTextView;
        // redrawIcons and initViews run last, after every field above is assigned, so they can use
        // the bound views.
        redrawIcons();
        initViews();
    }

    @Override
    void notifyTestAlertStart() {
        // Queues the superclass method with zero delay, so the caller returns at once; any
        // Throwable is passed to the default uncaught-exception handler rather than ending
        // silently on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlarmFragment_.super.notifyTestAlertStart();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void notifyTestAlertCancel() {
        // Same background pattern as notifyTestAlertStart, with the same exception handling.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlarmFragment_.super.notifyTestAlertCancel();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void stopRecording() {
        // Stopping is queued, so recording may still be stopping after this call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlarmFragment_.super.stopRecording();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendChangeTypeToServer(final Storage.AppState appState) {
        // appState is final so the background task can capture it and pass it to the superclass
        // method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AlarmFragment_.super.sendChangeTypeToServer(appState);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() creates the subclass so the injection and view binding above apply, while callers
     * see it as AlarmFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AlarmFragment_.FragmentBuilder_, AlarmFragment>
    {


        @Override
        public AlarmFragment build() {
            AlarmFragment_ fragment_ = new AlarmFragment_();
            // args carries whatever arguments were set on the builder before build() was called.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
