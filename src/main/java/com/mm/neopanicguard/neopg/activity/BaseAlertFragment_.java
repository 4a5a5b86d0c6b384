/*
 * Subclass that carries out the annotations of BaseAlertFragment. It injects the camera bean,
 * binds the view fields and the chat click handler once the view exists, moves the @UiThread and
 * @Background methods onto the matching threads, and builds instances with their arguments. The
 * order is fixed: onViewCreated runs the base logic first, then notifies onViewChanged, which
 * binds the fields and then calls afterViews. onDestroyView nulls every bound field, which is why
 * the base class checks its views for null.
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

public final class BaseAlertFragment_ extends BaseAlertFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // the previous one, so view changes reach only this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so cameraManager is already set when the base
        // lifecycle starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a field bound at those
        // times stays null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        progressLayout = null;
        shakeProgressWheel = null;
        profileNameTextView = null;
        chatButtonRoot = null;
        chatButton = null;
    }

    /**
     * The camera bean comes from CameraManager_.getInstance_ with the hosting activity as context.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        cameraManager = CameraManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens after the base onViewCreated, so that method must not use the view
        // fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the inflated view. A missing id leaves its field null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        chatButtonRoot = ((View) hasViews.internalFindViewById(R.id.chatsButtonRoot));
        chatButton = ((ImageView) hasViews.internalFindViewById(R.id.chatsButton));
        {
            View view = hasViews.internalFindViewById(R.id.chatsButton);
            // The click handler is attached only when the chat button exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onOpenChat();
                    }

                });
            }
        }
        afterViews();
    }

    @Override
    protected void hideProgressWheel() {
        // Posts the base method to the UI thread with no delay, so the shrink Timer thread can
        // call it safely.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BaseAlertFragment_.super.hideProgressWheel();
            }

        }, 0);
    }

    @Override
    void loginToChat() {
        // The base method runs on BackgroundExecutor. Any Throwable is passed to the default
        // uncaught-exception handler instead of being lost on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseAlertFragment_.super.loginToChat();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void openChat() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseAlertFragment_.super.openChat();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void stopRecording() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BaseAlertFragment_.super.stopRecording();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * build returns a BaseAlertFragment_ carrying the builder's arguments, which the base
     * onViewCreated reads for TRIGGER_TYPE and mandown.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, BaseAlertFragment>
    {


        @Override
        public BaseAlertFragment build() {
            BaseAlertFragment_ fragment_ = new BaseAlertFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
