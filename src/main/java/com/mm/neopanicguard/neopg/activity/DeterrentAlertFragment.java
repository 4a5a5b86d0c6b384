/*
 * Fragment version of the alert screen. It shows the session user's first name and avatar and
 * listens for the video-upload broadcast. Its view fields are bound by DeterrentAlertFragment_,
 * which then calls redrawIcons, updateAvatar and initViews. The upload receiver is registered on
 * parentActivity in onResume and unregistered from it in onStop; unlike the activity, this
 * fragment does no accelerometer tracking. getInstance builds the argument bundle and returns the
 * bound subclass.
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
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.CircleTransform;
import com.mm.neopanicguard.neopg.util.L;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class DeterrentAlertFragment extends BaseAlertFragment {

    TextView videoSendingTextView;
    TextView account_name_text_view;
    TextView alert_text_view;
    TextView gps_text_view;
    TextView video_text_view;
    LinearLayout video_text_layout;
    ImageView avatarImageView;


    /**
     * Non-null only while registered; the null check in onResume relies on it to avoid a second
     * registration.
     */
    VideoUploaderReceiver uploaderReceiver;

    /**
     * Ignores the intent's contents and only sets the status label to the sent text.
     */
    public class VideoUploaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoSendingTextView.setText(getResources().getString(R.string.sent_text));
        }
    }

    /**
     * Shows the video row only when the session profile flag and the build constant are both true;
     * otherwise it is GONE.
     */
    void redrawIcons() {
        if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING) {
            video_text_view.setVisibility(View.VISIBLE);
        } else {
            video_text_view.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the avatar URL into the round image without Picasso's memory cache; a null URL leaves
     * the view unchanged. This getter chain has no exception guard.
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
        // The receiver is registered on the host activity's context, so onStop must unregister it
        // from that same context.
        if (Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING && uploaderReceiver == null) {
            uploaderReceiver = new VideoUploaderReceiver();
            IntentFilter statusIntentFilter = new IntentFilter("com.mm.neopanicguard.neopg.service.VIDEO_UPLOADED");
            parentActivity.registerReceiver(uploaderReceiver, statusIntentFilter);
        }
    }

    /**
     * Turns null first and last names into empty strings, saves the login response back to the
     * session, and shows only the first name. Any exception is only logged.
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
        // If unregistering throws, the field stays set and onResume will not register again.
        if (uploaderReceiver != null) {
            try {
                parentActivity.unregisterReceiver(uploaderReceiver);
                uploaderReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Both cancel handlers call onBackPressed and are wired to the cancel views by
     * DeterrentAlertFragment_.
     */
    void cancelAlert() {
        onBackPressed();

    }

    void cancelAlertWithTextView() {
        onBackPressed();
    }



    /**
     * Stores "mandown", and "TRIGGER_TYPE" as the trigger's int value only when triggerType is
     * non-null; for example, getInstance(null, true) gives the bundle {mandown=true}. It creates
     * DeterrentAlertFragment_ so that the views get bound.
     */
    public static DeterrentAlertFragment getInstance(Storage.TriggerType triggerType, boolean mandown){
        Bundle bundle = new Bundle();
        bundle.putBoolean("mandown", mandown);
        if(triggerType != null) {
            bundle.putInt("TRIGGER_TYPE", triggerType.value);
        }
        DeterrentAlertFragment fragment = new DeterrentAlertFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }
}
