/*
 * Creates the single RegistrationManager on the first request and wires its API, login and camera
 * collaborators during that first call.
 */
package com.mm.neopanicguard.neopg.newregistration;

import android.content.Context;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.login.LoginApi_;
import com.mm.neopanicguard.neopg.video.CameraManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * One instance for the whole process, built on the application context, so the registration and
 * login state it holds is shared by every screen.
 */
public final class RegistrationManager_
    extends RegistrationManager
{

    private static RegistrationManager_ instance_;
    private Context context_;

    private RegistrationManager_(Context context) {
        context_ = context;
    }

    public static RegistrationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set aside while the instance and its
            // collaborators are built and is restored afterwards. This keeps the construction from
            // registering with whatever notifier a caller had active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RegistrationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Runs once, right after construction and before getInstance_ returns. The camera manager is
     * another shared instance, while the API and login objects are new ones bound to the
     * application context.
     */
    private void init_() {
        apiAction = new ServerApiAction_(context_);
        loginApi = new LoginApi_(context_);
        cameraManager = CameraManager_.getInstance_(context_);
    }

}
