/*
 * Extends MainActivity the same way. Before the base onCreate, it fills the GPS, remote-config and
 * API collaborators plus the message extra. Whenever a content view is set, it binds the drawer,
 * bottom bar and tab buttons, and selected base methods are rerouted to the main thread or a
 * background pool. All five tab buttons share one click handler, tabSelected, which receives the
 * clicked view. delayToHide is the one deferred task: it runs on a background thread eight seconds
 * after the call, under an id that lets it be cancelled. IntentBuilder_ carries the optional
 * message string to injectExtras_.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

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

@SuppressWarnings("all")
public final class MainActivity_
        extends MainActivity
        implements HasViews, OnViewChangedListener
{
    /**
     * Key written by IntentBuilder_.message and read by injectExtras_.
     */
    public final static String MESSAGE_EXTRA = "message";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier becomes current so that registration in init_ attaches to it,
        // and the previous one is restored once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the base onCreate already sees the collaborators and
        // message, and a setContentView there reaches onViewChanged.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Only injects shared helpers, the message extra and a fresh ServerApiAction_ bound to this
     * activity; nothing here touches views, which are bound in onViewChanged.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers onViewChanged after the layout is set; every call re-binds the fields,
        // re-attaches the tab listeners and reruns tune and the other setup calls.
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
     * Entry points for starting the main screen, optionally with intent(ctx).message(text).
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids absent from the current layout give null fields; only the five buttons are
        // null-checked below, and the other fields are just stored.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        checkPhone = ((LinearLayout) hasViews.internalFindViewById(R.id.check_phone));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        drawerListView = ((ListView) hasViews.internalFindViewById(R.id.left_drawerlist));
        drawerListLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.left_drawer_layout));
        bottomBar = ((LinearLayout) hasViews.internalFindViewById(R.id.bottombar));
        rlContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.rl_container));
        contentFrame = ((FrameLayout) hasViews.internalFindViewById(R.id.content_frame));
        btnHome = ((ImageButton) hasViews.internalFindViewById(R.id.btn_home));
        btnJourney = ((ImageButton) hasViews.internalFindViewById(R.id.btn_journey));
        btnMeeting = ((ImageButton) hasViews.internalFindViewById(R.id.btn_meeting));
        btnMenu = ((ImageButton) hasViews.internalFindViewById(R.id.btn_settings));
        btnExit = ((ImageButton) hasViews.internalFindViewById(R.id.btn_exit));
        // Assigned without a cast, so the field's declared type fixes the inferred view type; a
        // mismatched view type fails here with ClassCastException.
        bottomLayout = hasViews.internalFindViewById(R.id.bottom_layout);
        // Every tab button calls tabSelected with its own view as the argument; a button missing
        // from the layout simply gets no listener.
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnMenu != null) {
            btnMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnMeeting != null) {
            btnMeeting.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnJourney != null) {
            btnJourney.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnHome!= null) {
            btnHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    MainActivity_.this.tabSelected(view);
                }
            });
        }
        // These run after all views are bound, in this order, so hideJourney and tune can use the
        // button and layout fields.
        tuneSupportActionBar();
        addAppStateListener();
        hideJourney();
        tune();
    }

    /**
     * message is set only when the key is present; otherwise it keeps its earlier value, including
     * after a later setIntent.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = extras_.getString(MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String s) {
        // Queued to the main thread with no delay, so it may be called from background work, and
        // it runs after the current main-thread task rather than inline.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.showErrorDialog(s);
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.showErrorDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.revertProgress();
            }
        }, 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.hideProgrestBar();
            }
        }, 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.showProgressDialog();
            }
        }, 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.hideProgressDialog();
            }
        }, 0);
    }

    /**
     * selectItem(position) is handed to the main thread with the captured position, so a call from
     * any thread ends up updating the drawer selection on the UI thread.
     */
    @Override
    public void selectItem(final int position) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.selectItem(position);
            }
        }, 0);
    }

    @Override
    void hidePanel() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.hidePanel();
            }
        }, 0);
    }

    /**
     * The hour, minute and mandown flag are captured and passed unchanged to the base method on
     * the main thread.
     */
    @Override
    void startMeetingFragment(final int h, final int m, final boolean mandown) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                MainActivity_.super.startMeetingFragment(h, m, mandown);
            }
        }, 0);
    }

    @Override
    void delayToHide() {
        // Task id cancellable_task_hide with delay 8000 ms: the base delayToHide runs on a
        // background thread about 8 seconds after this returns, and BackgroundExecutor can cancel
        // the pending task by that id before then. Calling it twice schedules two tasks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task_hide", 8000, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.delayToHide();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Launch-intent builder for MainActivity_; it keeps the originating fragment so that results
     * are delivered to it.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same priority as the login builder: support fragment, then framework fragment, then
            // an Activity context; a plain Context starts the activity without any result.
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

        /**
         * Stores message under MESSAGE_EXTRA; a null message is still stored as the key, and
         * injectExtras_ then sets the field to null.
         */
        public MainActivity_.IntentBuilder_ message(String message) {
            return ((MainActivity_.IntentBuilder_) super.extra(MESSAGE_EXTRA, message));
        }
    }

}
