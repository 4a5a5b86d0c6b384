/*
 * Extends LoginActivity with the wiring the AndroidAnnotations library expects. Before the base
 * onCreate runs, it fills the base class's collaborator fields and launch extras. Whenever a
 * content view is set, it binds views and their click and text listeners, and a set of base
 * methods is rerouted onto the main thread or a background pool. onCreate installs this activity's
 * own OnViewChangedNotifier, so each setContentView call reaches onViewChanged, which assigns view
 * fields and then runs the base setup methods. UI-facing overrides such as showErrorDialog and
 * checkLogin are queued to the main thread, while doActionLogin, getAppSettings and similar calls
 * run off it. IntentBuilder_ writes the same extra keys that injectExtras_ reads.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;
import com.mm.neopanicguard.neopg.api.login.LoginApi_;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.video.CameraManager_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
        extends LoginActivity
        implements HasViews, OnViewChangedListener
{
    /**
     * Extra keys shared by IntentBuilder_, which writes them, and injectExtras_, which reads them;
     * changing one of these strings changes both sides at once, but any intent filled by hand with
     * the old key would stop matching.
     */
    public final static String FAKE_EXIT_EXTRA = "ALARM";
    public final static String FAKE_EXIT_FROM_ALARM_EXTRA = "FROM_ALARM";
    public final static String PASSWORD_FROM_REGISTRATION_EXTRA = "password";
    public final static String EMAIL_FROM_REGISTRATION_EXTRA = "email";
    /**
     * Collects the listeners registered during init_ and notifies them from each setContentView
     * override; onCreate makes it the current notifier only while init_ and the base onCreate run.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in this activity's notifier first so that registerOnViewChangedListener in init_
        // attaches to it; the previous notifier is kept so it can be put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run before super.onCreate: the base onCreate can then read the injected
        // fields and extras, and any setContentView it calls finds the listener already
        // registered; otherwise onViewChanged would not fire and the view fields would stay null.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restore the earlier notifier so later registrations elsewhere do not land on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type only shows up at the caller's explicit cast in
        // onViewChanged, as a ClassCastException.
        return ((T) findViewById(id));
    }

    /**
     * Fills the base class's collaborators before any base lifecycle code runs. The getInstance_
     * calls take this activity as context, while ServerApiAction_ and LoginApi_ are constructed
     * new for each activity. Extras are injected before setExceptionHandler and initRootLoginUrl
     * are called, so those base methods already see fakeExit and the registration email and
     * password.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        cameraManager = CameraManager_.getInstance_(this);
        myErrorHandler = ServerApiErrorHandler_.getInstance_(this);
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        mLoginApi = new LoginApi_(this);
        setExceptionHandler();
        initRootLoginUrl();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the layout is set is what triggers onViewChanged; each call re-binds the
        // fields, re-attaches the listeners and reruns the setup methods at the end of
        // onViewChanged.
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
     * Entry points for starting this activity; for example,
     * intent(ctx).emailFromRegistration(e).passwordFromRegistration(p) puts both strings into the
     * intent's extras under the keys injectExtras_ reads.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the current layout yields null here; the field then stays null, and
        // the listeners below are attached only to views that were found.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        mUsernameEditText = ((EditText) hasViews.internalFindViewById(R.id.login_text_edit));
        mPasswordEditText = ((EditText) hasViews.internalFindViewById(R.id.passwd_text_edit));
        tvForgotPassword = ((TextView) hasViews.internalFindViewById(R.id.tv_forgot_password));
        View view_email_sign_in_button = hasViews.internalFindViewById(R.id.email_sign_in_button);
        View view_not_registered_button = hasViews.internalFindViewById(R.id.not_registered_button);
        if (tvForgotPassword != null) {
            tvForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.forgotPasswordClick();
                }
            });
        }
        if (view_email_sign_in_button != null) {
            view_email_sign_in_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.login();
                }
            });
        }
        if (view_not_registered_button != null) {
            view_not_registered_button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LoginActivity_.this.register();
                }
            });
        }
        // Same id as mUsernameEditText, looked up again as a TextView; every change to the login
        // field's text calls resetPasswordWhenLoginChanged, whether it is typed or set from code.
        TextView textView_login_text_edit = ((TextView) hasViews.internalFindViewById(R.id.login_text_edit));
        if (textView_login_text_edit!= null) {
            textView_login_text_edit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LoginActivity_.this.resetPasswordWhenLoginChanged();
                }
            });
        }
        // These base setup methods run only after every view field above is assigned, in this
        // fixed order, and run again on each setContentView call.
        tuneSupportActionBar();
        addAppStateListener();
        sendAlarmDangerAlarm();
        initViewsNewRegistration();
        setKeyListener();
    }

    /**
     * Each field is overwritten only when its key is present, so an absent key leaves the current
     * value in place rather than resetting it to false or null; with no extras at all, nothing
     * changes.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FAKE_EXIT_EXTRA)) {
                fakeExit = extras_.getBoolean(FAKE_EXIT_EXTRA);
            }
            if (extras_.containsKey(FAKE_EXIT_FROM_ALARM_EXTRA)) {
                fakeExitFromAlarm = extras_.getBoolean(FAKE_EXIT_FROM_ALARM_EXTRA);
            }
            if (extras_.containsKey(PASSWORD_FROM_REGISTRATION_EXTRA)) {
                passwordFromRegistration = extras_.getString(PASSWORD_FROM_REGISTRATION_EXTRA);
            }
            if (extras_.containsKey(EMAIL_FROM_REGISTRATION_EXTRA)) {
                emailFromRegistration = extras_.getString(EMAIL_FROM_REGISTRATION_EXTRA);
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
        // Queues the base method on the main thread with no delay, so it may be called from the
        // background tasks below; even from the main thread it runs later rather than inline, so
        // the dialog is not yet shown when this returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showErrorDialog(s);
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog(final String title, final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showErrorDialog(title, message);
            }
        }, 0);
    }

    /**
     * Same main-thread hop as showErrorDialog; the progress views the base method touches are
     * bound in onViewChanged.
     */
    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.revertProgress();
            }
        }, 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.hideProgrestBar();
            }
        }, 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showProgressDialog();
            }
        }, 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.hideProgressDialog();
            }
        }, 0);
    }

    /**
     * Queued to the main thread like the dialog methods, so loadSettings may be called from any
     * thread.
     */
    @Override
    void loadSettings() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.loadSettings();
            }
        }, 0);
    }

    @Override
    void abortLogin(final String error) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.abortLogin(error);
            }
        }, 0);
    }

    @Override
    void showUnableToLoginDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.showUnableToLoginDialog();
            }
        }, 0);
    }

    /**
     * Whatever thread calls checkLogin, the base version runs on the main thread with the response
     * and settings references captured by the Runnable.
     */
    @Override
    void checkLogin(final LoginResponse response, final SettingsResponse settings) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.checkLogin(response, settings);
            }
        }, 0);
    }

    @Override
    void checkPlaces(final boolean isGood) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.checkPlaces(isGood);
            }
        }, 0);
    }

    @Override
    void processSettingsResponse(final RegistrationSettingsResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.processSettingsResponse(response);
            }
        }, 0);
    }

    @Override
    void stopRecording() {
        // Runs the base stopRecording on a BackgroundExecutor thread with no delay and returns at
        // once; any Throwable goes to the default uncaught-exception handler instead of being lost
        // inside the pool.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.stopRecording();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Same background pattern: the base getAppSettings runs off the main thread, and the caller
     * gets no return value or exception.
     */
    @Override
    void getAppSettings() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.getAppSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The login request runs off the main thread with the three captured strings; the caller
     * receives neither a return value nor an exception from it.
     */
    @Override
    void doActionLogin(final String login, final String password, final String androidId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doActionLogin(login, password, androidId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getPlacesFromPg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.getPlacesFromPg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The forgot-password request for userEmail runs in the background, with failures routed to
     * the default uncaught-exception handler.
     */
    @Override
    void doForgotPasswordAction(final String userEmail) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doForgotPasswordAction(userEmail);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for LoginActivity_ and remembers which fragment, if any, it was
     * created from, so that a result goes to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {
        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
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
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key injectExtras_ reads and returns the builder
         * for chaining.
         */
        public LoginActivity_.IntentBuilder_ fakeExit(boolean fakeExit) {
            return ((LoginActivity_.IntentBuilder_) super.extra(FAKE_EXIT_EXTRA, fakeExit));
        }

        public LoginActivity_.IntentBuilder_ fakeExitFromAlarm(boolean fakeExitFromAlarm) {
            return ((LoginActivity_.IntentBuilder_) super.extra(FAKE_EXIT_FROM_ALARM_EXTRA, fakeExitFromAlarm));
        }


        public LoginActivity_.IntentBuilder_ passwordFromRegistration(String passwordFromRegistration) {
            return ((LoginActivity_.IntentBuilder_) super.extra(PASSWORD_FROM_REGISTRATION_EXTRA,passwordFromRegistration));
        }

        public LoginActivity_.IntentBuilder_ emailFromRegistration(String emailFromRegistration) {
            return ((LoginActivity_.IntentBuilder_) super.extra(EMAIL_FROM_REGISTRATION_EXTRA,emailFromRegistration));
        }
    }

}
