/*
 * Wires ContactsActivity at runtime and moves its work onto the right threads. onCreate registers
 * this class for view-change notification and creates mGpsUtils, mRemoteConfig and apiAction
 * before the parent's onCreate runs. setContentView then inflates the layout, which triggers
 * onViewChanged to bind the views and start the first load. Methods that touch views are posted to
 * the main thread through UiThreadExecutor, and network methods run on BackgroundExecutor. Because
 * these overrides are virtual, calls the parent makes to its own methods cross threads the same
 * way, such as getContacts calling updateViews.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneGroupResponse;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsActivity_
    extends ContactsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; setContentView fires it so onViewChanged runs after each
     * content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is the current one only while init_ and the parent's onCreate run, so
        // listeners registered then attach here; the previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so the views are bound and the first fetch starts only after the
        // dependencies exist.
        setContentView(R.layout.activity_contacts);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity and creates the dependencies: CheckGPSUtils_ and RemoteConfig_
        // through getInstance_, and apiAction as a new ServerApiAction_ on this context.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after inflation, so onViewChanged sees the new
        // views.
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
     * Entry points for IntentBuilder_, from a context, a platform fragment or a support fragment.
     */
    public static ContactsActivity_.IntentBuilder_ intent(Context context) {
        return new ContactsActivity_.IntentBuilder_(context);
    }

    public static ContactsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ContactsActivity_.IntentBuilder_(fragment);
    }

    public static ContactsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ContactsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds the views by id; contactsGrid must be set before tuneSupportActionBar, which uses
        // it.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        contactsGrid = ((LinearLayout) hasViews.internalFindViewById(R.id.gridView));
        // Tunes the action bar, adds the app state listener, tunes again, shows the action bar,
        // then starts the first fetch with progress showing.
        tuneSupportActionBar();
        addAppStateListener();
        tuneSupportActionBar();
        hideActionBar();
        firstimeGetContacts();
    }

    @Override
    protected void showErrorDialog(final String line1) {
        // Each view-facing override wraps the parent call in a Runnable posted to the main thread
        // with zero delay, so it can be called from background tasks.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.showErrorDialog(line1);
            }

        }, 0L);
    }

    @Override
    protected void showErrorDialog(final String line1, final String line2) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.showErrorDialog(line1, line2);
            }

        }, 0L);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.revertProgress();
            }

        }, 0L);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.hideProgrestBar();
            }

        }, 0L);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.showProgressDialog();
            }

        }, 0L);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.hideProgressDialog();
            }

        }, 0L);
    }

    @Override
    void updateViews() {
        // The parent's getContacts calls this from a background task; posting here lets the
        // adapter and grid be touched on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.updateViews();
            }

        }, 0L);
    }

    @Override
    void showTextAlertDialog(final String s) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.showTextAlertDialog(s);
            }

        }, 0L);
    }

    @Override
    void showError() {
        // Shows the error dialog from the main thread, since getContacts reports failures from its
        // background task.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ContactsActivity_.super.showError();
            }

        }, 0L);
    }

    @Override
    void deleteContactFromGroup(final EmergencyContactsSendJson xmlRequest) {
        // Each network override wraps the parent call in a BackgroundExecutor task with an empty
        // id and serial and no delay. Anything thrown is passed to the thread's default
        // uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.Task bgTask_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.deleteContactFromGroup(xmlRequest);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        ;
        BackgroundExecutor.execute(bgTask_);
    }

    @Override
    void getContacts() {
        // When the parent's getContacts calls itself after creating a default group, or Try again
        // is pressed, the call lands here and queues a separate background task.
        BackgroundExecutor.Task bgTask_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.getContacts();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        ;
        BackgroundExecutor.execute(bgTask_);
    }

    @Override
    void sendGroupUpdate(final OneGroupResponse currentGroup, final boolean enabled) {
        // Sends the update off the main thread; the parent's follow-up updateViews and
        // showTextAlertDialog calls are posted back to it.
        BackgroundExecutor.Task bgTask_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.sendGroupUpdate(currentGroup, enabled);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        ;
        BackgroundExecutor.execute(bgTask_);
    }

    @Override
    void removeGroupNetworkCall(final String id) {
        BackgroundExecutor.Task bgTask_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.removeGroupNetworkCall(id);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        ;
        BackgroundExecutor.execute(bgTask_);
    }

    @Override
    void groupCreateRequest(final String newGroupName) {
        // The create request runs here, and the parent's follow-up getContacts queues a further
        // background task.
        BackgroundExecutor.Task bgTask_ = new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactsActivity_.super.groupCreateRequest(newGroupName);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        ;
        BackgroundExecutor.execute(bgTask_);
    }

    /**
     * Builds intents that target ContactsActivity_ and remembers which kind of fragment, if any,
     * it was built from, so results go back there.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ContactsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ContactsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ContactsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ContactsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to the support fragment first, then the platform fragment, then the
            // context if it is an Activity. Any other context starts the activity without a
            // request code, so no result comes back.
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
