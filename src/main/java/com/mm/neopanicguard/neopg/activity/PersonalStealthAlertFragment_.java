/*
 * Adds view binding and thread hand-offs to the alert fragment. onCreate registers the fragment
 * with a private OnViewChangedNotifier and fetches the camera manager. onCreateView inflates the
 * personal alert layout unless the superclass supplies a view. onViewCreated fires the notifier,
 * and onViewChanged then looks up each view field, attaches click handlers and calls afterViews,
 * setupImage and checkAlarmStatus in that order. onDestroyView drops the view references.
 * hideProgressWheel is posted to the UI thread, while loginToChat, openChat and stopRecording run
 * their superclass versions on a background executor.
 */
package com.mm.neopanicguard.neopg.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalStealthAlertFragment_ extends PersonalStealthAlertFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is installed only while init_ runs, so the registration there lands
        // on it. The previous notifier is restored afterwards, leaving registrations made
        // elsewhere untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, since contentView_ is unset
        // then, so lookups made without a view return null instead of throwing.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept. The layout is inflated only as a fallback,
        // with attachToRoot false because the fragment's view is attached to the container by the
        // framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_personal_alert, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super.onDestroyView, so teardown in the base class can still reach the
        // views. The next onViewChanged assigns them again.
        contentView_ = null;
        progressLayout = null;
        shakeProgressWheel = null;
        profileNameTextView = null;
        chatButtonRoot = null;
        chatButton = null;
        backgrondsLayout = null;
        addimageTextview = null;
        btnTapToCancel = null;
        btnDoubleTapToCancel = null;
        alert = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is called during onCreate, when the fragment is already attached to its
        // activity.
        cameraManager = CameraManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The base onViewCreated runs first, then the notifier calls onViewChanged to bind the
        // fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // Builds the same subclass as getInstance, but with arguments set through the builder.
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout)hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm)hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView)hasViews.internalFindViewById(R.id.profile_name_textview));
        chatButtonRoot = hasViews.internalFindViewById(R.id.chatsButtonRoot);
        chatButton = ((ImageView)hasViews.internalFindViewById(R.id.chatsButton));
        backgrondsLayout = ((RelativeLayout)hasViews.internalFindViewById(R.id.alert_bg));
        addimageTextview = ((TextView)hasViews.internalFindViewById(R.id.addimage_textview));
        btnTapToCancel = ((TextView)hasViews.internalFindViewById(R.id.btnTapToCancel));
        btnDoubleTapToCancel = ((TextView)hasViews.internalFindViewById(R.id.btnDoubleTapToCancel));
        alert = ((TextView)hasViews.internalFindViewById(R.id.alert_in_progress));

        // Handlers are attached only when the view exists in the inflated layout.
        if (chatButton != null) {
            chatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalStealthAlertFragment_.this.onOpenChat();
                }
            });
        }

        if (btnTapToCancel != null) {
            btnTapToCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PersonalStealthAlertFragment_.this.cancelAlert();
                }
            });
        }
        // afterViews, setupImage and checkAlarmStatus run only after every field above is
        // assigned, since setupImage reads the cancel controls, background layout and label.
        afterViews();
        setupImage();
        checkAlarmStatus();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PersonalStealthAlertFragment> {

        @Override
        public PersonalStealthAlertFragment build() {
            PersonalStealthAlertFragment_ fragment_ = new PersonalStealthAlertFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    protected void hideProgressWheel() {
        // Posts the superclass implementation to the UI thread with no delay, so the view change
        // happens there whichever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                PersonalStealthAlertFragment_.super.hideProgressWheel();
            }
        }, 0L);
    }

    @Override
    void loginToChat() {
        // Queues the superclass login with no delay on the background executor, so this method
        // returns at once without waiting for it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PersonalStealthAlertFragment_.super.loginToChat();
                }
                catch (Throwable e) {
                    // A throwable from the background task is passed to the default
                    // uncaught-exception handler rather than dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void openChat() {
        // Opening the chat runs on the background executor the same way as loginToChat.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PersonalStealthAlertFragment_.super.openChat();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void stopRecording() {
        // Stopping the recording is handed to the background executor, with failures reported the
        // same way as in loginToChat.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    PersonalStealthAlertFragment_.super.stopRecording();
                }
                catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
