/*
 * Wraps ShowInterestActivity so its helpers, the isRegister flag and its views are in place before
 * its page loads, and so its dialog and progress methods run on the main thread. onCreate installs
 * its own view notifier and runs init_, which reads the isRegister extra. It then runs the
 * parent's onCreate and sets the layout. That setContentView call fires onViewChanged, which binds
 * the views, adjusts the action bar and calls loadPage. IntentBuilder_ opens the screen and can
 * set the isRegister extra.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowInterestActivity_ extends ShowInterestActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by injectExtras_ and IntentBuilder_.isRegister, so both sides read and
     * write the same boolean.
     */
    public final static String IS_REGISTER_EXTRA = "isRegister";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier so that init_ registers on onViewChangedNotifier_; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored, yet still reaches onViewChanged, because
        // the setContentView override fires this instance's own onViewChangedNotifier_, where
        // init_ registered. isRegister has already been read in init_, so loadPage sees it.
        setContentView(R.layout.activity_show_interest);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // Reads isRegister before super.onCreate and before the layout is set, so the flag is
        // ready when onViewChanged calls loadPage.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShowInterestActivity_ .IntentBuilder_ intent(Context context) {
        return new ShowInterestActivity_ .IntentBuilder_(context);
    }

    public static ShowInterestActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ShowInterestActivity_ .IntentBuilder_(fragment);
    }

    public static ShowInterestActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ShowInterestActivity_ .IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews) {
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        // webView is bound before loadPage is called at the end of this method.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
        loadPage();
    }

    private void injectExtras_() {
        // Leaves isRegister unchanged when the intent has no extras or lacks the key. For example,
        // an intent built without isRegister(...) keeps the parent's default, while
        // isRegister(true) yields true.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IS_REGISTER_EXTRA)) {
                isRegister = extras_.getBoolean(IS_REGISTER_EXTRA);
            }
        }
    }

    /**
     * Re-reads the extra when the intent is replaced, but does not reload the page, so a new
     * isRegister value only affects code that reads it later.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    protected void showErrorDialog(final String error) {
        // Posts the parent's dialog to the UI thread, so it can be called from any thread; the
        // call returns before the dialog is shown.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowInterestActivity_.super.showErrorDialog(error);
            }

        }
        , 0);
    }

    protected void showErrorDialog(final String string, final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowInterestActivity_.super.showErrorDialog(string, error);
            }

        }
        , 0);
    }

    /**
     * The progress and dialog methods below follow the same pattern: each posts the parent's
     * version to the UI thread and returns right away.
     */
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowInterestActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowInterestActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowInterestActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShowInterestActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    /**
     * Holds which kind of fragment, if any, started the screen, so startForResult can return the
     * result to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ShowInterestActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ShowInterestActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ShowInterestActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ShowInterestActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the result target in order: support fragment, then platform fragment, then an
         * Activity context. A plain Context falls back to startActivity, which takes no request
         * code.
         */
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
         * Stores the flag under IS_REGISTER_EXTRA and returns the builder for chaining, e.g.
         * ShowInterestActivity_.intent(ctx).isRegister(true).start().
         */
        public ShowInterestActivity_ .IntentBuilder_ isRegister(boolean isRegister) {
            return super.extra(IS_REGISTER_EXTRA, isRegister);
        }

    }

}
