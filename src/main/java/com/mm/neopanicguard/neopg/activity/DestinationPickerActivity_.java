/*
 * Extends DestinationPickerActivity with the dependency injection, view binding and threading it
 * relies on, and offers an intent builder for launching it. onCreate runs init_ to create the
 * helpers and read the requestCode extra. The later setContentView triggers onViewChanged, which
 * binds views, attaches the text watcher and only then fills the list. Searches, deletes and
 * updates are moved onto BackgroundExecutor, while list refreshes, dialogs and progress changes
 * are handed back to the UI thread. Search tasks share the "cancellable_task" id and a 400 ms
 * delay, so textChanged's cancelAll drops a search overtaken by further typing.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.GetPlacecesByTextFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.AdressesGson;
import com.mm.neopanicguard.neopg.objects.PlaceFromXml;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DestinationPickerActivity_
    extends DestinationPickerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_. IntentBuilder_.requestCode writes the same literal.
     */
    public final static String REQUEST_CODE_EXTRA = "requestCode";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in before init_ so the registration there lands on it. The
        // previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called last, so every injected field exists before onViewChanged fires and uses them.
        setContentView(R.layout.activity_destination_picker);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        // Extras are read before any view exists, so requestCode is already set when
        // initListviewFromDb first builds the list.
        injectExtras_();
        apiAction = new ServerApiAction_(this);
        getPlacecesByTextFromGoogle = new GetPlacecesByTextFromGoogle_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant reports the new layout, so onViewChanged rebinds every view.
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

    public static DestinationPickerActivity_.IntentBuilder_ intent(Context context) {
        return new DestinationPickerActivity_.IntentBuilder_(context);
    }

    public static DestinationPickerActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DestinationPickerActivity_.IntentBuilder_(fragment);
    }

    public static DestinationPickerActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DestinationPickerActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds both this class's views and the BaseActivity fields; a missing id leaves the field
        // null.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        pointEditText = ((EditText) hasViews.internalFindViewById(R.id.points_edittext));
        pointsListView = ((ListView) hasViews.internalFindViewById(R.id.points_list_view));
        listViewStatusTextView = ((TextView) hasViews.internalFindViewById(R.id.status_title));
        {
            // The same EditText is looked up again as a TextView. Without it no watcher is
            // attached and searches never start.
            TextView view = ((TextView) hasViews.internalFindViewById(R.id.points_edittext));
            if (view != null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every change, including deleting down to empty text, reaches
                        // textChanged.
                        DestinationPickerActivity_.this.textChanged(view, s);
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                });
            }
        }
        // Runs only after all views above are bound, since initListviewFromDb sets the adapter on
        // pointsListView.
        tuneSupportActionBar();
        addAppStateListener();
        hideActionBar();
        initListviewFromDb();
    }

    private void injectExtras_() {
        // Without the extra, requestCode keeps its current value, 0 on a new instance.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(REQUEST_CODE_EXTRA)) {
                requestCode = extras_.getInt(REQUEST_CODE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-read so requestCode follows a replacement intent.
        injectExtras_();
    }

    @Override
    protected void showErrorDialog(final String str) {
        // Hands the base method to the UI thread, so background tasks may call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.showErrorDialog(str);
            }

        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String title, final String text) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.showErrorDialog(title, text);
            }

        }, 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.revertProgress();
            }

        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.hideProgrestBar();
            }

        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.showProgressDialog();
            }

        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.hideProgressDialog();
            }

        }, 0L);
    }

    @Override
    void updateListFromGooglePlaces(final AdressesGson adresses) {
        // Background searches reach this override, which replays the base update on the UI thread
        // where adapter changes happen.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.updateListFromGooglePlaces(adresses);
            }

        }, 0L);
    }

    @Override
    void notyfiDataChange() {
        // deletePoint and updatePoint call this from the background; the redraw is passed to the
        // UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DestinationPickerActivity_.super.notyfiDataChange();
            }

        }, 0L);
    }

    @Override
    void getPlaces(final String s) {
        // Runs after a 400 ms delay under the "cancellable_task" id. Example: typing "park" one
        // letter every 100 ms queues four tasks. Each keystroke's cancelAll drops the one before
        // it while it still waits, so only the search for "park" runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task", 400L, "") {


            @Override
            public void execute() {
                try {
                    DestinationPickerActivity_.super.getPlaces(s);
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught exception handler rather than
                    // being dropped.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void deletePoint(final String id) {
        // No delay and an empty id, so textChanged's cancelAll never cancels a delete.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DestinationPickerActivity_.super.deletePoint(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updatePoint(final PlaceFromXml place, final String newName) {
        // Same background handling as deletePoint; the network update is never cancelled by
        // typing.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DestinationPickerActivity_.super.updatePoint(place, newName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<DestinationPickerActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DestinationPickerActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DestinationPickerActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DestinationPickerActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch path follows what the builder was made from: a support fragment first, then a
         * platform fragment, then an Activity context. Any other context starts the activity
         * without expecting a result.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public DestinationPickerActivity_.IntentBuilder_ requestCode(int requestCode) {
            // Sets the extra that injectExtras_ copies into requestCode.
            return super.extra("requestCode", requestCode);
        }

    }

}
