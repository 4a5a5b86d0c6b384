/*
 * Alert screen activity that puts the signed-in user's first name and avatar on screen and listens
 * for a video-upload broadcast. Its view fields are filled from outside; DeterrentAlertActivity_
 * binds them and then calls redrawIcons, updateAvatar and initViews. While the activity runs,
 * onResume starts accelerometer tracking when the alarm profile is on and registers the upload
 * receiver. onStop stops tracking and unregisters that receiver. Both cancel actions simply go
 * back.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Const;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.CircleTransform;
import com.mm.neopanicguard.neopg.util.L;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class DeterrentAlertActivity extends BaseAlertActivity {

    /**
     * Status label that the upload receiver switches to the sent text.
     */
    TextView videoSendingTextView;
    TextView account_name_text_view;
    TextView alert_text_view;
    TextView gps_text_view;
    TextView video_text_view;
    LinearLayout video_text_layout;
    ImageView avatarImageView;


    /**
     * Non-null from registration in onResume until a successful unregister in onStop; the null
     * check in onResume relies on this to avoid registering twice.
     */
    VideoUploaderReceiver uploaderReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The video row is shown only when both the session profile flag and the build constant are
     * true, so profile on with the constant off gives GONE.
     */
    void redrawIcons() {

        if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING) {
            video_text_view.setVisibility(View.VISIBLE);
        } else {
            video_text_view.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the session's avatar URL into the round image and skips Picasso's memory cache, so
     * every call fetches it again; a null avatar leaves the view as it was. Unlike initViews, this
     * getter chain has no exception guard.
     */
    void updateAvatar() {
        String string = Session.getInstance().getLoginResponse().getLoginData().getAvatar();
        if(string!=null) {
            Picasso.get()
                    .load(Uri.parse(string))
                    .transform(new CircleTransform())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(avatarImageView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking starts only for the alarm profile, but onStop stops it every time.
        if (Session.PROFILE_ALARM) {
            startAccelerometerTracking(true);
        }

        if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING && uploaderReceiver == null) {
            // A receiver is created on resume if none is registered. onStop unregisters it and clears the
            // field.
            uploaderReceiver = new VideoUploaderReceiver();
            IntentFilter statusIntentFilter = new IntentFilter("com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED");
            registerReceiver(uploaderReceiver, statusIntentFilter);
        }
    }

    /**
     * Replaces null first and last names with empty strings in the session's login response and
     * stores it back, then shows only the first name. Any exception, such as a null in the getter
     * chain, is logged and the label is left untouched.
     */
    void initViews() {
        try{
            if (Session.getInstance().getLoginResponse().getLoginData().getFirstname() == null) {
                LoginResponse loginResponse = Session.getInstance().getLoginResponse();
                loginResponse.getLoginData().setFirstname("");
                Session.getInstance().setLoginResponse(loginResponse);
            }
            if (Session.getInstance().getLoginResponse().getLoginData().getLastname() == null) {
                LoginResponse loginResponse = Session.getInstance().getLoginResponse();
                loginResponse.getLoginData().setLastname("");
                Session.getInstance().setLoginResponse(loginResponse);
            }
            account_name_text_view.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());

        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
        stopAccelerometerTracking();
        if (uploaderReceiver != null) {
            // If unregistering throws, the field stays set, so the next onResume does not register
            // a new receiver.
            try {
                unregisterReceiver(uploaderReceiver);
                uploaderReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Both cancel handlers delegate to onBackPressed; DeterrentAlertActivity_ wires them to the
     * two cancel views.
     */
    void cancelAlert() {
        onBackPressed();

    }

    void cancelAlertWithTextView() {
        onBackPressed();
    }


    /**
     * Ignores the intent's contents; any matching broadcast sets the label to the sent text.
     */
    public class VideoUploaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoSendingTextView.setText(getResources().getString(R.string.sent_text));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs the base class onCrash hook every time the activity starts.
        onCrash();
    }
}
