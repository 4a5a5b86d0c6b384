/*
 * Wraps HomeFragment so that its views, click and seek-bar handlers, API helper and threading are
 * wired up around the fragment lifecycle. onCreate installs this instance's notifier while init_
 * registers the fragment as its listener and creates the ServerApiAction_, then puts the previous
 * notifier back. After the view exists, onViewCreated fires that notifier, which calls
 * onViewChanged; it looks up each view in the stored root, attaches handlers and then runs the
 * init methods of HomeFragment. onDestroyView drops the root and each view field bound there, and
 * two overrides move work onto the UI thread or a background executor.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.view.TouchAndHoldLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Acts as its own view source through HasViews and its own listener through OnViewChangedListener,
 * so onViewChanged receives this instance and searches its root view.
 */
public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root returned by onCreateView; it is null before the view is created and after
     * onDestroyView, and view lookups during that time return null.
     */
    private View contentView_;
    /**
     * Held per instance so the notification in onViewCreated reaches only the listeners registered
     * during this fragment's onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ so that registerOnViewChangedListener
        // adds this fragment to its own notifier rather than to one owned by another component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made later by other components from
        // landing on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast to T is unchecked, so a wrong type at the call site fails with ClassCastException
     * at the assignment, not here.
     */
    public<T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout from HomeFragment wins; fragment_home is inflated only when super returns no
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and each view reference lets the old view tree be collected while the
        // fragment instance lives on, for example on the back stack; any code touching these
        // fields after this point sees null.
        contentView_ = null;
        mTouchAndHoldLayout = null;
        startTextView = null;
        destinationTextView = null;
        nameTextView = null;
        startButton = null;
        startEditText = null;
        edJourneyContainer = null;
        slider = null;
        starSwitcher = null;
        commenceRoot = null;
        commenceTextView = null;
        slideToActivateBar = null;
        trackingStatusTextView = null;
        blank_map = null;
        mHomeScreenBackground = null;
        connectionStateTxt = null;
        bluetoothSettingsImageBtn = null;
        buttonImageBtn = null;
        bluetoothBar = null;
        rlAlert = null;
        shakeToActivateTextView = null;
        activationImageView = null;
        chatButtonRoot = null;
        chatButton = null;
        checkinRoot = null;
        ghostModeButton = null;
        ghostModeCenterView = null;
        ghostModeRoot = null;
        ghostModeOffRoot = null;
        ghostModeOffCircleView = null;
        rlJourneyButton = null;
        rlMeetingButton = null;
        knightImageView = null;
        avatarImageView = null;
        bg_bg = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Uses the static registration, which at this point targets onViewChangedNotifier_ because
        // of the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is used here, during onCreate, when the fragment is already attached.
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged for this fragment only after super.onViewCreated, by which time
        // contentView_ holds the root.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        // Returns a fresh builder each call; arguments set on it are passed to the fragment in
        // build.
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null; the fields themselves are assigned without checks, but
        // listeners below are attached only to non-null views.
        mTouchAndHoldLayout = ((TouchAndHoldLayout) hasViews.internalFindViewById(R.id.touchAndHoldView));
        startTextView = ((TextView) hasViews.internalFindViewById(R.id.start_text_view));
        destinationTextView = ((TextView) hasViews.internalFindViewById(R.id.destination_text_view));
        nameTextView = ((TextView) hasViews.internalFindViewById(R.id.account_name_text_view));
        startButton = ((Button) hasViews.internalFindViewById(R.id.start_button));
        startEditText = ((EditText) hasViews.internalFindViewById(R.id.start_edit_text));
        edJourneyContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.journey_edittext_container));
        slider = hasViews.internalFindViewById(R.id.ll_slide_to_activate);
        starSwitcher = hasViews.internalFindViewById(R.id.iv_star);
        commenceRoot = hasViews.internalFindViewById(R.id.testAllertCommenceRoot);
        commenceTextView = ((TextView) hasViews.internalFindViewById(R.id.testAllertCommenceTextView));
        slideToActivateBar = ((SeekBar) hasViews.internalFindViewById(R.id.slide_to_activate_seekbar));
        trackingStatusTextView = ((TextView) hasViews.internalFindViewById(R.id.tracking_activation_text_view));
        blank_map = ((RelativeLayout) hasViews.internalFindViewById(R.id.blank_map));
        mHomeScreenBackground = ((ViewGroup) hasViews.internalFindViewById(R.id.homescreen_background));
        connectionStateTxt = ((TextView) hasViews.internalFindViewById(R.id.connection_state_txt));
        bluetoothSettingsImageBtn = ((ImageView) hasViews.internalFindViewById(R.id.fragment_home_panic_settings_btn));
        buttonImageBtn = ((ImageView) hasViews.internalFindViewById(R.id.fragment_home_bluetooth_icon));
        bluetoothBar = ((RelativeLayout) hasViews.internalFindViewById(R.id.home_bluetooth_bar));
        rlAlert = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_alert));
        shakeToActivateTextView = hasViews.internalFindViewById(R.id.shake_to_activate_textview);
        activationImageView = ((ImageView) hasViews.internalFindViewById(R.id.switchImageView));
        chatButtonRoot = hasViews.internalFindViewById(R.id.chatsButtonRoot);
        chatButton = ((ImageView) hasViews.internalFindViewById(R.id.chatsButton));
        checkinRoot = hasViews.internalFindViewById(R.id.checkinButtonRoot);
        ghostModeButton = ((ImageView) hasViews.internalFindViewById(R.id.ghostModeImageView));
        ghostModeCenterView = ((LinearLayout) hasViews.internalFindViewById(R.id.ghostModeCircleView));
        ghostModeRoot = hasViews.internalFindViewById(R.id.ghostModeRoot);
        ghostModeOffRoot = hasViews.internalFindViewById(R.id.ghostModeOffRoot);
        ghostModeOffCircleView = hasViews.internalFindViewById(R.id.ghostModeOffCircleView);
        rlJourneyButton = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_journey_button));
        rlMeetingButton = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_meeting_button));
        knightImageView = ((ImageView) hasViews.internalFindViewById(R.id.animation_image_view));
        avatarImageView = ((ImageView) hasViews.internalFindViewById(R.id.avatar_image_view));
        bg_bg = ((LinearLayout) hasViews.internalFindViewById(R.id.bg_bg));
        // The check-in button is looked up only to attach its click handler and is not kept in a
        // field.
        View view_checkinButton = hasViews.internalFindViewById(R.id.checkinButton);
        if (view_checkinButton!= null) {
            view_checkinButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onCheckin();
                }

            }
            );
        }
        if (ghostModeButton!= null) {
            ghostModeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onGhostMode();
                }

            }
            );
        }
        if (mHomeScreenBackground!= null) {
            mHomeScreenBackground.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hideMainScreenBG();
                }

            }
            );
        }
        if (buttonImageBtn!= null) {
            buttonImageBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBluetoothIcon();
                }

            }
            );
        }
        if (chatButton!= null) {
            chatButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onOpenChat();
                }

            }
            );
        }
        if (rlJourneyButton!= null) {
            rlJourneyButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gotoJourney();
                }

            }
            );
        }
        if (rlMeetingButton!= null) {
            rlMeetingButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    gotoMeeting();
                }

            }
            );
        }
        if (avatarImageView!= null) {
            avatarImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    replaceAvatar();
                }

            }
            );
        }
        if (activationImageView!= null) {
            activationImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Each click handler forwards to a method of HomeFragment with no arguments,
                    // ignoring the clicked view.
                    onSwitchActivationType();;
                }

            }
            );
        }
        if (slideToActivateBar!= null) {
            slideToActivateBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                /**
                 * Notification that the progress level has changed. Clients can use the fromUser parameter
                 * to distinguish user-initiated changes from those that occurred programmatically.
                 *
                 * @param seekBar  The SeekBar whose progress has changed
                 * @param progress The current progress level. This will be in the range 0..max where max
                 *                 was set by {@link android.widget.ProgressBar#setMax(int)}. (The default value for max is 100.)
                 * @param fromUser True if the progress change was initiated by the user.
                 */
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Called on every progress change, whether from a drag or from code, because
                    // fromUser is not checked, so setting the progress in code also runs
                    // onChangeTrackingTouch.
                    onChangeTrackingTouch(seekBar);;
                }

                /**
                 * Notification that the user has started a touch gesture. Clients may want to use this
                 * to disable advancing the seekbar.
                 *
                 * @param seekBar The SeekBar in which the touch gesture began
                 */
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    // The start of a drag does nothing.
                    ;
                }

                /**
                 * Notification that the user has finished a touch gesture. Clients may want to use this
                 * to re-enable advancing the seekbar.
                 *
                 * @param seekBar The SeekBar in which the touch gesture began
                 */
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The outer class name is needed because the listener's own
                    // onStopTrackingTouch would otherwise be called, recursing forever.
                    HomeFragment_.this.onStopTrackingTouch(seekBar);;
                }

            }
            );
        }
        // These run after every field is bound and every listener attached, so they can use any of
        // the views found above.
        initMap();
        initLoginTextView();
        initConnectionState();
        initAnimation();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 is handled here, by passing the result code and intent to
        // cropResult; other codes reach only the superclass.
        switch (requestCode) {
            case 1002:
                cropResult(resultCode, data);
                break;
        }
    }

    @Override
    public void updAvatar(final String imgB64) {
        // Posts the avatar update to the UI thread with no delay, so callers on any thread can use
        // it; the empty id puts the task in no named group.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The super call runs the HomeFragment body; calling updAvatar without super would
                // post the task again and loop.
                HomeFragment_.super.updAvatar(imgB64);
            }
        }, 0);
    }

    @Override
    protected void sendDangerZoneRequest() {
        // Runs the request on the background executor with no delay and no serial group, so the
        // caller returns at once and no result comes back to it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HomeFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    // Errors thrown by the request go to the process-wide default handler instead
                    // of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // Builds the subclass so the wiring above is in place, while callers see it as
            // HomeFragment.
            HomeFragment_ fragment_ = new HomeFragment_();
            // Passes the builder's collected arguments so the fragment can read them back through
            // getArguments().
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
