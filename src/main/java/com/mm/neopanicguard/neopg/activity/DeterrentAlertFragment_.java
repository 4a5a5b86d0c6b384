/*
 * Subclass of DeterrentAlertFragment that binds its views, wires click listeners and injects the
 * camera manager. It also runs chat and recording calls on the background executor. onCreate
 * registers it with its own notifier and then restores the previous one. onCreateView keeps the
 * base view or inflates the alert layout. onViewCreated triggers onViewChanged, which binds the
 * fields, attaches the chat and cancel listeners, and then calls afterViews, redrawIcons,
 * updateAvatar and initViews. onDestroyView clears every view reference so that the next view can
 * be bound again.
 */
package com.mm.neopanicguard.neopg.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class DeterrentAlertFragment_
    extends DeterrentAlertFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view, non-null only from onCreateView until onDestroyView; lookups return null outside
     * that window.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With this notifier current, the registration in init_ attaches to it; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class's view is preferred; the alert layout is inflated only when the base
        // returns null. It is not attached to the container because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_alert, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so every view reference is dropped here. The next
        // onViewCreated binds them again.
        contentView_ = null;
        progressLayout = null;
        shakeProgressWheel = null;
        profileNameTextView = null;
        chatButtonRoot = null;
        chatButton = null;
        videoSendingTextView = null;
        account_name_text_view = null;
        alert_text_view = null;
        gps_text_view = null;
        video_text_view = null;
        video_text_layout = null;
        avatarImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, when the fragment is already attached, so getActivity supplies the
        // context for the singleton.
        cameraManager = CameraManager_.getInstance_(this.getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after super.onViewCreated means contentView_ is already set when onViewChanged
        // looks views up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder whose build method always produces this bound subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // The chat root is kept as a plain View; only the chat button gets a click listener.
        chatButtonRoot = hasViews.internalFindViewById(R.id.chatsButtonRoot);
        chatButton = ((ImageView) hasViews.internalFindViewById(R.id.chatsButton));
        videoSendingTextView = ((TextView) hasViews.internalFindViewById(R.id.video_sending_text_view));
        account_name_text_view = ((TextView) hasViews.internalFindViewById(R.id.account_name_text_view));
        alert_text_view = ((TextView) hasViews.internalFindViewById(R.id.alert_text_view));
        gps_text_view = ((TextView) hasViews.internalFindViewById(R.id.gps_text_view));
        video_text_view = ((TextView) hasViews.internalFindViewById(R.id.video_text_view));
        video_text_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.video_text_layout));
        avatarImageView = ((ImageView) hasViews.internalFindViewById(com.mm.safer.R.id.avatarImageView));
        View view_cancel_alert = hasViews.internalFindViewById(R.id.cancel_alert_layout);
        View view_tv_cancel_alert = hasViews.internalFindViewById(R.id.tv_cancel_alert);
        // Listeners are attached only to the views the layout contains.
        if (chatButton!= null) {
            chatButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onOpenChat();
                }

            }
            );
        }
        if (view_cancel_alert!= null) {
            view_cancel_alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelAlert();
                }

            }
            );
        }
        if (view_tv_cancel_alert!= null) {
            view_tv_cancel_alert.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    cancelAlertWithTextView();
                }

            }
            );
        }
        // These calls run after every field is bound, because redrawIcons reads video_text_view
        // without a null check.
        afterViews();
        redrawIcons();
        updateAvatar();
        initViews();
    }

    @Override
    protected void hideProgressWheel() {
        // Hands the base call to the UI-thread executor with no delay, so background tasks can
        // hide the wheel.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DeterrentAlertFragment_.super.hideProgressWheel();
            }
        }
        , 0);
    }

    @Override
    void loginToChat() {
        // The chat login runs on the background executor, and any Throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeterrentAlertFragment_.super.loginToChat();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
        );
    }

    @Override
    void openChat() {
        // Same background hand-off and error routing as loginToChat.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeterrentAlertFragment_.super.openChat();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
        );
    }

    @Override
    void stopRecording() {
        // Stops recording on the background executor and reports failures to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DeterrentAlertFragment_.super.stopRecording();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DeterrentAlertFragment_.FragmentBuilder_, DeterrentAlertFragment>
    {


        /**
         * Applies whatever arguments the caller put into the builder's args. Unlike getInstance,
         * it adds no keys of its own.
         */
        @Override
        public DeterrentAlertFragment build() {
            DeterrentAlertFragment_ fragment_ = new DeterrentAlertFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
