/*
 * Extends RegistryActivity so that apiAction is built before the base onCreate and content changes
 * are announced to a view notifier. The country code list, the registration and the three profile
 * updates run on worker threads by calling the base bodies from BackgroundExecutor tasks. Each of
 * these wrapped calls returns at once, and its work and any failure happen later. Callers start
 * the screen through intent(...), whose builder picks a support fragment, a framework fragment or
 * the context to launch it and receive the result.
 */
package com.mm.neopanicguard.neopg.registration;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegistryActivity_
    extends RegistryActivity
    implements HasViews
{

    /**
     * Notifier owned by this activity; each setContentView call tells it the views changed.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one while the base onCreate runs, keeping the
        // one it replaces so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // apiAction must exist before super.onCreate, which sets its root url.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the earlier notifier so that components created later do not register with
        // this one.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong T only fails where the caller uses the result, and an id that is
        // not found gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The client gets this activity as its context.
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notified after the base has set the layout, so listeners can already find its views; the
        // same holds for the other two overloads.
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

    public static RegistryActivity_.IntentBuilder_ intent(Context context) {
        return new RegistryActivity_.IntentBuilder_(context);
    }

    public static RegistryActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RegistryActivity_.IntentBuilder_(fragment);
    }

    public static RegistryActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RegistryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    void getCountryCodeList() {
        // Returns at once; the base body runs later on a worker thread, so any view work in it has
        // to reach the main thread by other means.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.getCountryCodeList();
                } catch (Throwable e) {
                    // Any throwable from the base body goes to the default uncaught exception
                    // handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendUserRegistrationData(final UserData userData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserRegistrationData(userData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The three sendUserProfileUpdate overloads are chosen by argument type (medical text,
     * AboutUser or VehicleData), and each is deferred in the same way.
     */
    @Override
    void sendUserProfileUpdate(final String medicalUserData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserProfileUpdate(medicalUserData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendUserProfileUpdate(final AboutUser aboutUser) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserProfileUpdate(aboutUser);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendUserProfileUpdate(final VehicleData vehicleData) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    RegistryActivity_.super.sendUserProfileUpdate(vehicleData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the launch intent for RegistryActivity_; the intent, lastOptions and context fields
     * it uses come from ActivityIntentBuilder.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<RegistryActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegistryActivity_.class);
        }

        /**
         * The fragment must already be attached, since its activity becomes the builder's context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), RegistryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RegistryActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment wins over a framework fragment, which wins over the context, so
            // the result reaches onActivityResult of whichever one started it.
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
                        // activity is started plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
