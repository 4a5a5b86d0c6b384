/*
 * Wraps ReportActivity so its helpers and views are in place before the parent's code uses them,
 * and so its UI and upload methods run on the right thread. onCreate installs this activity's own
 * view notifier, fills the helper fields, then runs the parent's onCreate. Each setContentView
 * overload then binds views and click listeners through onViewChanged. Dialog, progress and result
 * methods are posted to the main thread, sendReport runs on a background executor, and
 * IntentBuilder_ builds and starts the intent that opens this screen.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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

public final class ReportActivity_ extends ReportActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_. Each setContentView overload fires it, so
     * onViewChanged runs after every layout change, not just the first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier for the duration of creation, so the
        // registerOnViewChangedListener call in init_ lands on onViewChangedNotifier_ rather than
        // on whatever notifier was active before. The previous one is put back once super.onCreate
        // returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the GPS helper, remote config and API action are
        // already set when the parent's onCreate reads them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type. If the view with this id is of another class, the
        // ClassCastException surfaces at the caller's assignment; an id absent from the layout
        // yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate installed, which is onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The GPS helper and remote config come from getInstance_, while apiAction gets a fresh
        // instance bound to this activity on each creation.
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binds views only after the parent has inflated the layout, so the lookups in
        // onViewChanged find the new content; this also holds when the call comes from inside
        // super.onCreate.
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

    /**
     * Entry point for opening this screen, e.g. ReportActivity_.intent(ctx).start(). The Fragment
     * overloads keep the fragment so that startForResult can deliver the result to it.
     */
    public static ReportActivity_ .IntentBuilder_ intent(Context context) {
        return new ReportActivity_ .IntentBuilder_(context);
    }

    public static ReportActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new ReportActivity_ .IntentBuilder_(fragment);
    }

    public static ReportActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ReportActivity_ .IntentBuilder_(fragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the current layout has no view with that id, and the fields
        // are stored exactly as returned.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        reportName = ((TextView) hasViews.internalFindViewById(R.id.report_name));
        reportAddImage = ((ImageButton) hasViews.internalFindViewById(R.id.report_add_image));
        reportImageCount = ((TextView) hasViews.internalFindViewById(R.id.report_image_count));
        reportEdit = ((EditText) hasViews.internalFindViewById(R.id.report_edit));
        isAnonymous = ((CheckBox) hasViews.internalFindViewById(R.id.anonymous_tick));
        View view_report_send = hasViews.internalFindViewById(R.id.report_send);
        View view_anonymous_ll = hasViews.internalFindViewById(R.id.anonymous_ll);
        // The image button, the send view and the anonymous row all route clicks to the parent's
        // single onClick(View). The null checks let a layout omit any of them without failing
        // here.
        if (reportAddImage!= null) {
            reportAddImage.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReportActivity_.this.onClick(view);
                }

            }
            );
        }
        if (view_report_send!= null) {
            view_report_send.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReportActivity_.this.onClick(view);
                }

            }
            );
        }
        if (view_anonymous_ll!= null) {
            view_anonymous_ll.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ReportActivity_.this.onClick(view);
                }

            }
            );
        }
        // Runs only after every field above is bound, so both calls see the views of the current
        // layout.
        tuneSupportActionBar();
        addAppStateListener();
    }

    protected void showErrorDialog(final String error) {
        // Posts the parent's dialog to the UI thread, so it may be called from a background thread
        // such as the one sendReport runs on; it returns before the dialog is shown.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.showErrorDialog(error);
            }

        }
        , 0);
    }

    protected void showErrorDialog(final String string, final String error) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.showErrorDialog(string, error);
            }

        }
        , 0);
    }

    /**
     * The progress and dialog methods below follow the same pattern: the parent's version is
     * posted to the UI thread, so callers should not assume it has run when the call returns.
     */
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    /**
     * Both arguments are captured as finals so state and string reach the parent's method on the
     * UI thread unchanged.
     */
    public void uploadReportShowResult(final boolean state, final String string) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ReportActivity_.super.uploadReportShowResult(state, string);
            }

        }
        , 0);
    }

    void sendReport() {
        // Runs the parent's sendReport on BackgroundExecutor's worker rather than on the caller's
        // thread. Any Throwable, including runtime errors, is handed to the default uncaught
        // handler instead of being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ReportActivity_.super.sendReport();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The base builder holds the intent, the context and the last options; this subclass also
     * remembers which kind of fragment, if any, asked to start the screen.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ReportActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ReportActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Both fragment forms use the host activity as the context but keep the fragment, so a
            // result can go back to that fragment.
            super(fragment.getActivity(), ReportActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ReportActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            // Picks the result target in order: support fragment, then platform fragment, then an
            // Activity context. For example, a builder made from a plain application Context still
            // opens the screen through startActivity, but it passes no request code, so no result
            // comes back.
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

    }

}
