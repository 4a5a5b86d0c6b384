/*
 * Subclass of ActionActivity that AndroidAnnotations wires up at runtime. Before the superclass's
 * onCreate, it fills the injected helpers, the rest clients and the "message" extra. It binds
 * layout views and click handlers each time content is set, and it reroutes a set of superclass
 * methods onto the main thread or onto background tasks. onCreate swaps in this activity's
 * OnViewChangedNotifier, so a setContentView made during super.onCreate reaches onViewChanged,
 * which binds the views and then runs the after-view setup steps. IntentBuilder_ builds intents
 * that start this class, carrying the message extra.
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
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.springframework.util.MultiValueMap;

@SuppressWarnings("all")
public final class ActionActivity_
        extends ActionActivity
        implements HasViews, OnViewChangedListener
{
    /**
     * Key of the intent extra that injectExtras_ copies into message and that
     * IntentBuilder_.message writes.
     */
    public final static String MESSAGE_EXTRA = "message";
    /**
     * Per-activity notifier; every setContentView override fires it, so onViewChanged rebinds the
     * fields to whatever layout was just set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so that the registration inside init_ lands on this
        // activity's notifier. The previous notifier is put back afterwards, so other components
        // keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the helpers, the rest clients and message already exist
        // when the superclass's onCreate and the first layout binding use them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of the wrong type fails only where the caller casts it, with a
        // ClassCastException, and a missing id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        getDirectionsFromGoogle = new GetDirectionsFromGoogle_(this);
        // Called last, because it gives both rest clients above the error handler.
        setExceptionHandler();
    }

    /**
     * Binding runs after the layout is inflated, so each field sees the views of the layout just
     * set; a second setContentView rebinds them all.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
     * Entry points for starting this screen from a context, a platform fragment or a support
     * fragment; the fragment forms let a result come back to that fragment.
     */
    public static ActionActivity_.IntentBuilder_ intent(Context context) {
        return new ActionActivity_.IntentBuilder_(context);
    }

    public static ActionActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static ActionActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ActionActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field whose id is missing from the current layout becomes null; the listeners below
        // are attached only to views that were found.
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
        bottomLayout = hasViews.internalFindViewById(R.id.bottom_layout);
        checkPhoneMessage = ((TextView) hasViews.internalFindViewById(R.id.checkPhoneMessage));
        // All five bottom-bar buttons share one handler, tabSelected, which gets the clicked view
        // to tell them apart.
        if (btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnMenu != null) {
            btnMenu.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnMeeting != null) {
            btnMeeting.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnJourney != null) {
            btnJourney.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }
            });
        }
        if (btnHome!= null) {
            btnHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActionActivity_.this.tabSelected(view);
                }
            });
        }
        if (checkPhone!= null) {
            checkPhone.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ActionActivity_.this.confirmNumber();
                }
            });
        }
        // MainActivity's after-views methods run first, then ActionActivity's.
        tuneSupportActionBar();
        addAppStateListener();
        hideJourney();
        tune();
        hideActionBar();
        sendShowConfirmDialog();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // Without extras, or without the key, message keeps its earlier value instead of being
        // reset to null.
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = extras_.getString(MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps message in step with the newest intent, e.g. when a running
        // instance is handed a new one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handler runs first; an unknown request code falls through the switch and
        // nothing more is done.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 100 is the web view's file chooser, 9162 Crop.REQUEST_PICK and 6709
            // Crop.REQUEST_CROP.
            case 100:
                onAvatarChoose(resultCode, data);
                break;
            case 9162:
                onPicChoose(resultCode, data);
                break;
            case 6709:
                cropResult(resultCode, data);
                break;
        }
    }

    @Override
    protected void showErrorDialog(final String s) {
        // Posts to the main thread's queue and returns at once, so these dialog and view methods
        // may be called from background tasks and timers; the caller never waits for the work or
        // sees its exceptions.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.showErrorDialog(s);
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.showErrorDialog(title, message);
            }
        }, 0);
    }

    @Override
    protected void revertProgress() {
        // BaseActivity's fill timer calls this from its Timer thread; posting starts the drain
        // from the main thread instead.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.revertProgress();
            }
        }, 0);
    }

    @Override
    protected void hideProgrestBar() {
        // BaseActivity's drain timer calls this from a Timer thread; posting makes the visibility
        // change happen on the main thread, as views require.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.hideProgrestBar();
            }
        }, 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.showProgressDialog();
            }
        }, 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.hideProgressDialog();
            }
        }, 0);
    }

    @Override
    public void selectItem(final int position) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.selectItem(position);
            }
        }, 0);
    }

    @Override
    void hidePanel() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.hidePanel();
            }
        }, 0);
    }

    @Override
    void startMeetingFragment(final int h, final int m, final boolean mandown) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActionActivity_.super.startMeetingFragment(h, m, mandown);
            }
        }, 0);
    }

    @Override
    void delayToHide() {
        // Runs the superclass's delayToHide on a background thread 8000 ms after the call. The
        // task id "cancellable_task_hide" lets BackgroundExecutor.cancelAll drop a pending run
        // before the delay ends.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task_hide", 8000, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.delayToHide();
                } catch (Throwable e) {
                    // A Throwable from background work goes to the default uncaught exception
                    // handler, which Application sets to ThreadExceptionHandler, instead of being
                    // lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getOrdersHistory() {
        // An empty id and serial and a delay of 0 make the task start at once on the shared pool
        // without serialization, so two quick calls can run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.getOrdersHistory();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onPasswordSet(final String password) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.onPasswordSet(password);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doStopJourneyAction() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.doStopJourneyAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void doCancelJourneyAction() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.doCancelJourneyAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * cancelMembership is a boxed Boolean and is passed through as is, null included.
     */
    @Override
    void doLogout(final Boolean cancelMembership) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.doLogout(cancelMembership);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendCreateMeetingToServer(final int hours, final int minutes, final boolean isMandownEnabled, final String notes) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.sendCreateMeetingToServer(hours, minutes, isMandownEnabled, notes);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateTimer(final String newTimer) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.updateTimer(newTimer);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void cancelMeetingAction() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.cancelMeetingAction();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getDangerZones() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.getDangerZones();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAvatar(final MultiValueMap<String, Object> updateParams) {
        // The same map object the caller passed is read later on the background thread, so it must
        // not be changed after this call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActionActivity_.super.updateAvatar(updateParams);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Fluent builder over AndroidAnnotations' ActivityIntentBuilder. The intent targets this
     * class, message adds the extra, and start or startForResult launches it through the fragment
     * or context the builder was made with.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {
        /**
         * At most one of the two fragment fields is set, by whichever constructor was used; both
         * stay null for the context form.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ActionActivity_.class);
        }

        /**
         * The intent is built on the fragment's activity, so the fragment must already be attached
         * when the builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActionActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Going through the fragment delivers the result to that fragment's onActivityResult
         * rather than only to its activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so the
                        // request code is dropped and the screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter lets the caller chain a transition animation for this launch.
            return new PostActivityStarter(context);
        }

        public ActionActivity_.IntentBuilder_ message(String message) {
            // Stores the text under MESSAGE_EXTRA, the key injectExtras_ reads when the started
            // activity is created.
            return ((ActionActivity_.IntentBuilder_) super.extra(MESSAGE_EXTRA, message));
        }
    }

}
