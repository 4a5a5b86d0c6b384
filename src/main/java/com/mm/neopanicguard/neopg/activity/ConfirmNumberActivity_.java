/*
 * Subclass of ConfirmNumberActivity that inflates the phone-change layout, fills its view fields
 * and moves network work off the UI thread. onCreate sets helpers in init_, runs the base
 * onCreate, then sets the layout, which triggers onViewChanged to bind views, attach the
 * country-code and done click handlers, add the length watcher and run the base setup steps. The
 * submit path crosses threads: done runs on the UI thread, doUpdate runs on BackgroundExecutor,
 * and doFinish plus the dialog methods are posted back to the main thread through
 * UiThreadExecutor. IntentBuilder_ starts the screen from a Context or either kind of Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmNumberActivity_
    extends ConfirmNumberActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Instance notifier fired by every setContentView override so onViewChanged runs once views
     * exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ registers, then restores the previous
        // one after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Runs with helpers set but no views bound, so base onCreate code must not use the view
        // fields.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, which binds the fields used by done, doFinish and the other base
        // methods.
        setContentView(R.layout.activity_confirm_number);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The caller's expected type decides T; a mismatched id and class fail with
        // ClassCastException at the call site.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers for view-change callbacks through the notifier installed by onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // Helpers are assigned before the base onCreate so it can use them.
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Super first, so the views exist when onViewChanged looks them up.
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
     * Factories returning a builder bound to the launching Context or Fragment.
     */
    public static ConfirmNumberActivity_.IntentBuilder_ intent(Context context) {
        return new ConfirmNumberActivity_.IntentBuilder_(context);
    }

    public static ConfirmNumberActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ConfirmNumberActivity_.IntentBuilder_(fragment);
    }

    public static ConfirmNumberActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConfirmNumberActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // Ids that the layout lacks yield null here; the listener wiring checks, but the setup
        // calls below use oldPhone, countryCodes, editText and header without checking.
        oldPhone = ((TextView) hasViews.internalFindViewById(R.id.phone_3));
        countryCodes = ((TextView) hasViews.internalFindViewById(R.id.country_codes_edittext));
        editText = ((EditText) hasViews.internalFindViewById(R.id.phone_2_edittext));
        header = ((TextView) hasViews.internalFindViewById(R.id.phone_2));
        View view_doneButton = hasViews.internalFindViewById(R.id.done_button);
        if (countryCodes!= null) {
            countryCodes.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmNumberActivity_.this.setUpCountryCodes();
                }

            }
            );
        }
        if (view_doneButton!= null) {
            view_doneButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmNumberActivity_.this.done();
                }

            }
            );
        }
        {
            // currentPhone is the same TextView object as oldPhone, not a separate view.
            currentPhone = oldPhone;
            TextView view = (TextView)hasViews.internalFindViewById(R.id.phone_2_edittext);
            if (view != null) {
                // After each text change textChange trims the field to ten characters; together
                // with the digit filter added below this bounds the local number.
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        ConfirmNumberActivity_.this.textChange(view);
                    }

                    @Override
                    public void afterTextChanged(Editable str) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    }

                }
                );
            }
        }
        // Run in this order once every field is set; setOldPhone reads the Session login data, and
        // setDefaultCountryCode fills countryCodes after the header text is prepared.
        tuneSupportActionBar();
        addAppStateListener();
        addFilterToEditText();
        hideActionBar();
        setOldPhone();
        updateBrandName();
        setDefaultCountryCode();
    }

    @Override
    protected void showErrorDialog(final String msg) {
        // Posted to the main thread so the background doUpdate path can show errors; the same
        // pattern wraps each UI override below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.showErrorDialog(msg);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String strMessage, final String strResString) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.showErrorDialog(strMessage, strResString);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    @Override
    void doFinish(final DefaultJsonResponse res) {
        // doFinish touches views and calls finish, so it is replayed on the main thread after the
        // background update returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmNumberActivity_.super.doFinish(res);
            }

        }
        , 0);
    }

    @Override
    void doUpdate(final String completePhone, final String cc) {
        // Runs the blocking server update on BackgroundExecutor; done returns at once and the
        // outcome arrives later through doFinish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConfirmNumberActivity_.super.doUpdate(completePhone, cc);
                } catch (Throwable t) {
                    // A failure in the background body goes to the default uncaught-exception
                    // handler instead of being swallowed by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }

        });
    }

    /**
     * Builder that launches ConfirmNumberActivity_ and remembers the Fragment, if any, that should
     * get the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfirmNumberActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by the matching constructor; the Context constructor leaves
         * both null.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmNumberActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmNumberActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmNumberActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context, so the
            // result returns to the object that asked for it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the request code is
                        // dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so callers can chain steps after the launch.
            return new PostActivityStarter(context);
        }

    }

}
