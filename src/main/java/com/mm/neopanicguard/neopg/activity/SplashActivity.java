/*
 * Launch screen that checks device prerequisites, refreshes translations and settings, then hands
 * off to the logged-out screen. onCreate sets up the layout and Firebase, and finishes early if a
 * launcher tap hits an already running task. onResume starts a chain: a Google Play services
 * check, an FCM token fetch into Session, a Lokalise translation update whose callback calls
 * loadSettings on any outcome, a settings fetch if none are held, and finally NextActivityTask,
 * which waits three seconds and opens LoggedOutActivity_. A settings error shows a dialog that
 * either retries the fetch or closes the screen.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseCallback;
import com.lokalise.sdk.LokaliseUpdateError;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registrationv2.views.PermissionsHandler;

public class SplashActivity extends BaseActivity {


    TextView versionLabel;
    /**
     * While this stays null, onResume starts the availability check on each resume.
     */
    PermissionsHandler permissionsHandler = null;
    /**
     * Kept so the callback can be unregistered before a new one is added and when the activity is
     * destroyed.
     */
    private LokaliseCallback lokaliseCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //setting the view here
        setContentView(R.layout.activity_spalsh);
        setShouldUpdateGlobalSettings(false);

        GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        FirebaseApp.initializeApp(getApplicationContext());

        versionLabel.setText("3.3.3.4");

        //finish if started from the launcher while the app's task is already running
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            // Returning stops the action bar, event ID and resume-flag setup below from running on
            // the instance that is finishing.
            return;
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        Session.updateEventID();

        mAlreadyCalledOnResume = false;

    }

    public void checkGooglePlayServicesAvailability() {
        final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (errorCode != ConnectionResult.SUCCESS) {
            // The dialog cannot be cancelled, and dismissing it ends the process with exit code 1,
            // so the app does not go on without Play services. 69 is passed as the dialog's
            // request code.
            final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 69);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(di -> System.exit(1));
            dialog.show();
        } else {
            //fetch the FCM token, then continue
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, instanceIdResult -> {
                        // Get new Instance ID token
                        String mFCM_TOKEN = instanceIdResult.getToken();
                        // The token is stored in the static Session before moving on. The chain
                        // continues only from this success listener, which is bound to this
                        // activity.
                        Session.FCM_TOKEN = mFCM_TOKEN;
                        proceedToNextActivity();
                    });
        }
    }

    void proceedToNextActivity() {
        // onResume can run this chain more than once, so the earlier callback is removed first.
        // Otherwise each stale callback would also call loadSettings and start another
        // NextActivityTask.
        if (lokaliseCallback != null) Lokalise.removeCallback(lokaliseCallback);
        lokaliseCallback = new LokaliseCallback() {
            @Override
            public void onUpdated(long l, long l1) {
                // An update, no update needed and a failed update all lead to loadSettings, so the
                // translation step never ends the chain.
                loadSettings();
            }

            @Override
            public void onUpdateNotNeeded() {
                loadSettings();
            }

            @Override
            public void onUpdateFailed(LokaliseUpdateError lokaliseUpdateError) {
                loadSettings();
            }
        };
        Lokalise.addCallback(lokaliseCallback);
        // The callback is registered before the update starts, so its outcome cannot be missed.
        Lokalise.updateTranslations();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps the library from calling loadSettings on a destroyed activity.
        if (lokaliseCallback != null) Lokalise.removeCallback(lokaliseCallback);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (permissionsHandler == null) {
            checkGooglePlayServicesAvailability();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void continueWithAllPermission() {
        runOnUiThread(() -> new NextActivityTask().execute());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void loadSettings() {
        RegistrationManager registrationManager = RegistrationManager_.getInstance_(SplashActivity.this);
        // Settings are fetched only when none are held. Both callbacks switch to the UI thread
        // because AsyncTask.execute must be called on the main thread and the dialog touches
        // views.
        if (registrationManager.getSettingsData() == null) {
            registrationManager.getAppSettings(new RegistrationManager.Callback() {
                @Override
                public void onSuccess() {
                    SplashActivity.this.runOnUiThread(() -> new NextActivityTask().execute());
                }

                @Override
                public void onError(final String error) {
                    SplashActivity.this.runOnUiThread(() -> showRetryDialog(error));
                }
            });
        } else {
            new NextActivityTask().execute();
        }
    }

    void showRetryDialog(String error) {
        // If the activity's window is gone, creating or showing the dialog throws
        // BadTokenException. The exception is swallowed, so no dialog appears.
        try {
            // OK finishes the splash. Retry calls loadSettings again, which repeats the fetch and
            // can show this dialog again after another error.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(error)
                    .setNegativeButton(R.string.ok, (dialog, which) -> finish())
                    .setPositiveButton(R.string.retry, (dialog, which) -> loadSettings())
                    .setCancelable(false);
            builder.setIcon(android.R.drawable.stat_notify_error);
            final Dialog dialog = builder.create();
            // The cancel flags are set on the dialog as well as on the builder, so neither Back
            // nor an outside tap dismisses it and the user must pick a button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * Empty override: calling callPermissions on this screen does nothing.
     */
    @Override
    protected void callPermissions() {

    }

    /**
     * Waits on a background thread, then opens the next screen from onPostExecute, which runs on
     * the main thread.
     */
    private class NextActivityTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void v) {

            Intent viewActivityIntent = new Intent();
            viewActivityIntent.setClass(SplashActivity.this, LoggedOutActivity_.class);
            // The finish() below removes the splash, so Back from LoggedOutActivity_ does not
            // return to it.
            viewActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewActivityIntent);
            SplashActivity.this.finish();
            super.onPostExecute(v);

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Keeps the splash up for at least 3000 ms after settings are ready. An interrupt
                // cuts the wait short, and the hand-off still happens.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }
    }

}
