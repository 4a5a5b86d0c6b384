/*
 * Edits one alarm profile's settings, kept in its own SharedPreferences file picked from the
 * bundle profile name ("edit_personal", "edit_deterrent" or "edit_stealth"). loadFromSettings
 * resolves that file, fills the widgets from stored values or from session and string-resource
 * defaults, and wires a profile switch that saves the current widgets, changes the Storage profile
 * and reloads. saveSettings writes every widget back through one shared editor and sends the same
 * values as analytics traits; leaving the screen saves, releases Storage and finishes. onResume
 * makes a fresh editor from sharedPreferences, so that field must already be set. A photo picker
 * path downsamples a chosen JPEG and writes it as a PNG under external storage for the current
 * profile.
 */
package com.mm.neopanicguard.neopg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registrationv2.views.SeekBarWithValue;
import com.mm.neopanicguard.neopg.registrationv2.views.SegmentedView;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.safer.R;
import com.segment.analytics.Traits;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

public class EditAlarmProfileActivity extends BaseActivity {

    private static final String TAG = " EditAlarmProfileA";
    /**
     * Request code passed to startActivityForResult in replaceAlertBG and matched in
     * onActivityResult to recognise the picked image.
     */
    private static final int ACTIVITY_RESULT_SELECT_PHOTO = 111;
    String profileName;

    /**
     * Preference key for the front camera choice; getPrefix also prefixes it to find its default
     * string resource.
     */
    public static final String USE_FRONT_CAMERA = "use_front_camera";

    Switch alarmCheckBox;

    SegmentedView currentProfileControl;

    Switch videoCheckBox;

    Switch useFrontCameraCheckBox;

    Switch pulseCheckBox;

    Switch hearbeatCheckBox;

    TextView profileDescription;

    SegmentedView activationTypeControl;

    SeekBarWithValue shakeSeekBar;

    SeekBarWithValue lengthSeekBar;

    SeekBarWithValue pressAndHoldSeekBar;

    SeekBarWithValue videoSeekBar;

    SeekBarWithValue videoLengthSeekBar;

    View alarm_container;

    View softalert;

    Switch soft_alert_check_box;

    View video_record_layout;

    /**
     * Points at the current profile's file and is replaced whenever loadFromSettings runs;
     * sharedEditor is the editor that saveSettings and onActivityResult commit.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor sharedEditor;
    /**
     * Holds the "edit_..." mode; the profile switch listener overwrites it, and
     * getProfilePreference and getPrefix both read it.
     */
    String bundleProfileName;
    String profilePrefsName;
    Storage storage;

    /**
     * Maps the mode to a file name, e.g. "edit_stealth" to "stealth_profile"; an unmatched mode
     * leaves profilePrefsName at its earlier value.
     */
    private SharedPreferences getProfilePreference(){

        if (bundleProfileName.equals("edit_personal")) {
            profilePrefsName = "personal_profile";
        }

        if (bundleProfileName.equals("edit_deterrent")){
            profilePrefsName = "deterrent_profile";
        }

        if (bundleProfileName.equals("edit_stealth")){
            profilePrefsName = "stealth_profile";
        }

        Log.d("TAG", "loading prefs for " + profilePrefsName);
        return getApplicationContext().getSharedPreferences(profilePrefsName, MODE_PRIVATE);

    }

    @Override
    public void onBackPressed() {
        // Saving runs before the superclass handling, so widget values are committed while the
        // views are still readable.
        saveBtn();
        super.onBackPressed();
    }

    /**
     * saveSettings commits before Storage is released; storage is obtained again only in onResume.
     */
    void saveBtn() {
        saveSettings();
        updateGlobalAppSettings();
        storage.release();
        finish();
    }

    /**
     * The back button is routed through onBackPressed, so it saves too. Converters turn zero-based
     * progress into shown values with the same maths saveSettings stores, e.g. video length
     * progress 2 shows (2+1)*10 = 30; shake strength is shown raw.
     */
    void hideUIByBuildConfig() {
        findViewById(R.id.buttonBack).setOnClickListener(view->onBackPressed());

        videoSeekBar.setValueConverter((left_value)-> left_value + 1);
        lengthSeekBar.setValueConverter((left_value)-> left_value + 1);
        pressAndHoldSeekBar.setValueConverter((left_value)-> left_value + 1);
        videoLengthSeekBar.setValueConverter((left_value)-> (left_value + 1) * 10);
        shakeSeekBar.setValueConverter((left_value)-> left_value);
    }

    /**
     * Runs again from the profile switch listener, so each call rebuilds the buttons and listeners
     * and reloads the widgets from the new profile's file.
     */
    void loadFromSettings(){
        Log.d("TAG", "load settings");

        sharedPreferences = getProfilePreference();
        sharedEditor = sharedPreferences.edit();
        Log.d("TAG", "pref name " + profilePrefsName);
        loadSettingsFromPref();
        currentProfileControl.setButtons(new String[]{getString(com.mm.neopanicguard.neopg.R.string.deterrent), getString(com.mm.neopanicguard.neopg.R.string.stealth)});
        activationTypeControl.setButtons(new String[]{getString(com.mm.neopanicguard.neopg.R.string.press), getString(com.mm.neopanicguard.neopg.R.string.shake)});
        activationTypeControl.setSelectionChangeListener((index)-> { });

        // Index 0 is deterrent and 1 is stealth, matching the switch listener; a personal profile
        // matches neither branch here.
        if (profilePrefsName.equals("deterrent_profile")){
            currentProfileControl.setSelectedIndex(0);

            profileDescription.setText(getString(com.mm.neopanicguard.neopg.R.string.deterrent_profile_hint));
            alarm_container.setVisibility(View.VISIBLE);
            findViewById(com.mm.neopanicguard.neopg.R.id.alert_background_row).setVisibility(View.GONE);

        }
        if (profilePrefsName.equals("stealth_profile")){
            currentProfileControl.setSelectedIndex(1);
            profileDescription.setText(getString(com.mm.neopanicguard.neopg.R.string.stealth_profile_hint));
            alarm_container.setVisibility(View.GONE);
            findViewById(com.mm.neopanicguard.neopg.R.id.alert_background_row).setVisibility(View.VISIBLE);
        }

        // Index 0 maps to "edit_deterrent" and 1 to "edit_stealth"; selecting the profile already
        // in use does nothing because the modes compare equal, ignoring case.
        currentProfileControl.setSelectionChangeListener((index)-> {

            String mode = "";
            switch (index){
                case 0:
                    mode = "edit_deterrent";
                    break;
                case 1:
                    mode = "edit_stealth";
                    break;
            }

            Log.d("TAG", "mode " + mode);

            if(!bundleProfileName.equalsIgnoreCase(mode)) {

                Traits traits = new Traits();
                traits.putValue(SA.IdentifyField.alert_type.getValue(), (index == 0) ? "Deterrent" : "Stealth");
                SA.INSTANCE.identify(traits);

                // Runs before bundleProfileName changes, so the current widgets go to the old
                // profile's file through the old editor; loadFromSettings then opens the new file.
                saveSettings();

                bundleProfileName = mode;
                if ("edit_deterrent".equalsIgnoreCase(mode)) {
                    storage.setProfile("deterrent");
                } else if("edit_stealth".equalsIgnoreCase(mode)) {
                    storage.setProfile("stealth");
                }
                // The chosen profile is saved to Storage before the reload, so Storage and the
                // prefs file agree on the active profile.
                storage.save();
                loadFromSettings();

            }

        });
        // Every profile but stealth shows the alarm options.
        if (!profilePrefsName.equals("stealth_profile")) {
            alarm_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The heartbeat row is hidden whatever the profile; hideHapticFeedbacTitle has no body.
     */
    void heartbeatHideIfNeeded() {
        findViewById(com.mm.neopanicguard.neopg.R.id.hearbeat_container).setVisibility(View.GONE);
        hideHapticFeedbacTitle();
    }

    void pulseHideIfNeeded() {
        hideHapticFeedbacTitle();
    }

    void hideHapticFeedbacTitle() {
    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    void hideVideoRecordingIfNeeded(){
        // The flag comes from the registration manager's settings data, not from the profile
        // preferences.
        boolean hideAlertVideos = RegistrationManager_.getInstance_(Session.context).getSettingsData().getData().getHideAlertVideos();
        if(hideAlertVideos == false)
        {
            //Video recording enabled
            video_record_layout.setVisibility(View.VISIBLE);
        }
        else
        {
            //Video recording disabled
            video_record_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A new editor is taken from the current sharedPreferences, and Storage is fetched again
        // because saveBtn releases it.
        sharedEditor = sharedPreferences.edit();
        storage = Storage.getInstance(getApplicationContext());
        super.onResume();
    }

    /**
     * Values are stored in the form loadSettingsFromPref parses back: numbers as strings, and the
     * video fields offset from progress. Traits carry the same numbers, and commit writes
     * synchronously before saveServerSettings, which has no body.
     */
    private void saveSettings(){

        Log.d("TAG", "saving settings");

        Log.d("TAG", "shake strength save " + shakeSeekBar.getProgress());
        Traits traits = new Traits();

        sharedEditor.putBoolean("alarm", alarmCheckBox.isChecked());
        traits.putValue(SA.IdentifyField.light_and_sound.getValue(), alarmCheckBox.isChecked());

        // Both flags come from one index, so for index 0 or 1 exactly one of them is true: 0 means
        // press, 1 means shake.
        sharedEditor.putBoolean("slide_activate", activationTypeControl.getSelectedIndex() == 0);
        sharedEditor.putBoolean("shake_active", activationTypeControl.getSelectedIndex() == 1);

        sharedEditor.putBoolean("pulse", pulseCheckBox.isChecked());
        traits.putValue(SA.IdentifyField.vibrate_tracking.getValue(), pulseCheckBox.isChecked());

        sharedEditor.putBoolean("heartbeat", hearbeatCheckBox.isChecked());
        traits.putValue(SA.IdentifyField.vibrate_alert.getValue(), hearbeatCheckBox.isChecked());

        sharedEditor.putBoolean("video", videoCheckBox.isChecked());
        traits.putValue(SA.IdentifyField.video_recording.getValue(), videoCheckBox.isChecked());

        sharedEditor.putBoolean(USE_FRONT_CAMERA, useFrontCameraCheckBox.isChecked());
        traits.putValue(SA.IdentifyField.front_facing_camera.getValue(), useFrontCameraCheckBox.isChecked());

        sharedEditor.putString("shake_strength", String.valueOf(shakeSeekBar.getProgress()));
        traits.putValue(SA.IdentifyField.shake_strength.getValue(), shakeSeekBar.getProgress());

        sharedEditor.putString("shake_length" , String.valueOf(lengthSeekBar.getProgress()));
        traits.putValue(SA.IdentifyField.shake_length.getValue(), lengthSeekBar.getProgress());

        sharedEditor.putString("press_and_hold_length", String.valueOf(pressAndHoldSeekBar.getProgress()));
        traits.putValue(SA.IdentifyField.hold_length.getValue(), pressAndHoldSeekBar.getProgress());

        // Progress 0 is stored as "1"; video length progress 2 is stored as "30" at the next step.
        sharedEditor.putString("video_number", String.valueOf(videoSeekBar.getProgress()+1));
        traits.putValue(SA.IdentifyField.video_count.getValue(), videoSeekBar.getProgress()+1);


        sharedEditor.putString("video_length", String.valueOf((videoLengthSeekBar.getProgress()+1)*10));
        traits.putValue(SA.IdentifyField.video_length.getValue(), (videoLengthSeekBar.getProgress()+1) * 10);

        // Soft alert is saved to prefs but not sent as a trait.
        sharedEditor.putBoolean("soft_alert", soft_alert_check_box.isChecked());

        SA.INSTANCE.identify(traits);

        sharedEditor.commit();

        saveServerSettings();

    }

    void saveServerSettings() {
    }

    private void loadSettingsFromPref(){
        // The alarm default comes from the session's alarmSecondShake rather than from a string
        // resource.
        alarmCheckBox.setChecked(sharedPreferences.getBoolean("alarm", Session.getInstance().getSettingsData().alarmSecondShake));
        boolean slideActivate = sharedPreferences.getBoolean("slide_activate", getDefaultBooleanSetting("slide_activate"));
        activationTypeControl.setSelectedIndex((slideActivate) ? 0 : 1);
        pulseCheckBox.setChecked(sharedPreferences.getBoolean("pulse", getDefaultBooleanSetting("pulse")));
        hearbeatCheckBox.setChecked(sharedPreferences.getBoolean("heartbeat", getDefaultBooleanSetting("heartbeat")));
        videoCheckBox.setChecked(sharedPreferences.getBoolean("video", getDefaultBooleanSetting("video")));
        useFrontCameraCheckBox.setChecked(sharedPreferences.getBoolean(USE_FRONT_CAMERA, getDefaultBooleanSetting(USE_FRONT_CAMERA)));
        // Stored values are parsed with Integer.parseInt, so a non-numeric string here throws
        // NumberFormatException.
        videoSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("video_number", getDefaultStringSetting("video_number"))) - 1);
        shakeSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("shake_strength", getDefaultStringSetting("shake_strength"))));
        lengthSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("shake_length", getDefaultStringSetting("shake_length"))));
        pressAndHoldSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("press_and_hold_length", getDefaultStringSetting("press_and_hold_length"))));
        // Reverses the save step with integer division: "30" gives 30/10-1 = 2, and "35" would
        // give 2 as well.
        videoLengthSeekBar.setProgress(Integer.parseInt(sharedPreferences.getString("video_length", getDefaultStringSetting("video_length"))) / 10 - 1);
        Log.d("TAG", "shake strength load " + sharedPreferences.getString("shake_strength", getDefaultStringSetting("shake_strength")));
        soft_alert_check_box.setChecked(sharedPreferences.getBoolean("soft_alert", getDefaultBooleanSetting("soft_alert")));
    }

    /**
     * Heartbeat and pulse defaults come from session settings, and soft alert is always false. Any
     * other key looks up a string resource named by getPrefix, e.g. "video" in deterrent mode
     * becomes "d_video", and is true only when its text is exactly "on". When no such resource
     * exists, getIdentifier returns 0, getString throws Resources.NotFoundException, and the
     * result is false.
     */
    private boolean getDefaultBooleanSetting(String key) {
        String result;
        switch (key) {
            case "heartbeat":
                return Session.getInstance().getSettingsData().heartbeat_enabled;
            case "pulse":
                return Session.getInstance().getSettingsData().pulse_enabled;
            case "soft_alert":
                return false;
        }
            try {
                int resource = Session.unwrappedContext.getResources().getIdentifier(getPrefix(key), "string", getPackageName());
                result = Session.context.getResources().getString(resource);
            } catch (Resources.NotFoundException e) {
                Log.w(TAG, String.format("getDefaultBooleanSetting(%s): %s", key, e.getLocalizedMessage()));
                return false;
            }

            return result.equals("on");
        }

    /**
     * This has no catch, so a missing "p_", "d_" or "s_" resource throws
     * Resources.NotFoundException to the caller; the id is looked up on Session.unwrappedContext
     * and read through Session.context.
     */
    private String getDefaultStringSetting(String key) {
        int resource = Session.unwrappedContext.getResources().getIdentifier(getPrefix(key), "string", getPackageName());
        return Session.context.getResources().getString(resource);
    }

    /**
     * Adds "p_", "d_" or "s_" for the three known modes; any other mode returns the key unchanged.
     */
    private String getPrefix(String key) {
        if (bundleProfileName.equals("edit_personal")) {
            key = "p_" + key;
        }

        if (bundleProfileName.equals("edit_deterrent"))
            key = "d_"+key;

        if (bundleProfileName.equals("edit_stealth"))
            key = "s_"+key;
        return key;
    }

    /**
     * The progress callbacks have no body; seek bar values are only read back in saveSettings.
     */
    void shakeProgressChange(int value) {
    }

    void shakeLengthProgressChange(int value) {
    }

    void pressAndHoldLengthProgressChange(int value) {
    }

    void videoCountProgressChange(int value) {
    }

    void videoLengthProgressChange(int value) {
    }

    void replaceAlertBG(){
        // Only image/jpeg is offered, and the result comes back to onActivityResult under
        // ACTIVITY_RESULT_SELECT_PHOTO.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/jpeg");
        startActivityForResult(photoPickerIntent, ACTIVITY_RESULT_SELECT_PHOTO);
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, final Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch(requestCode){
            case ACTIVITY_RESULT_SELECT_PHOTO:
                if(resultCode == RESULT_OK){
                    try{
                        // A null result intent makes this line throw, which the outer catch turns
                        // into the error dialog.
                        Uri imageUri = imageReturnedIntent.getData();

                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // With inJustDecodeBounds set, only outWidth and outHeight are filled and
                        // no pixels are allocated.
                        o.inJustDecodeBounds = true;
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            BitmapFactory.decodeStream(in, null, o);
                        } catch (FileNotFoundException e) {
                            return;
                        }

                        //The new size we want to scale to
                        final int REQUIRED_SIZE=512;

                        //Find the correct scale value. It should be the power of 2.
                        int width_tmp=o.outWidth, height_tmp=o.outHeight;
                        // Halves both sides while each half stays at least 512. For 3000x2000, one
                        // halving gives 1500x1000 and scale 2; 750x500 fails because 500 < 512, so
                        // scale stays 2. Images whose sides are below 1024 keep scale 1.
                        int scale=1;
                        while(true){
                            if(width_tmp/2 < REQUIRED_SIZE || height_tmp/2 < REQUIRED_SIZE) {
                                break;
                            }
                            width_tmp/=2;
                            height_tmp/=2;
                            scale *= 2;
                        }

                        //Decode with inSampleSize
                        BitmapFactory.Options o2 = new BitmapFactory.Options();
                        // Decoding uses the power-of-two scale found above, so each side shrinks
                        // by that factor.
                        o2.inSampleSize = scale;
                        o2.inDither=false;                   
                        o2.inPurgeable=true;
                        o2.inInputShareable=true;
                        o2.inTempStorage=new byte[16 * 1024];
                        Bitmap bm;
                        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                            bm = BitmapFactory.decodeStream(in, null, o2);
                        } catch (FileNotFoundException e) {
                            return;
                        }

                        //Write file
                        File myDir = new File(Environment.getExternalStorageDirectory(), "/emergency");
                        if ( myDir.mkdir() )
                            Log.v(TAG, "Emergency dir created: " + myDir.toString());
                        else
                            Log.v(TAG, "Assume Emergency dir already exists: " + myDir.toString());
                        // The file is named per profile, e.g. "stealth_profile_fakedesktop.png",
                        // so each profile keeps its own image.
                        File file = new File(myDir, profilePrefsName + "_fakedesktop.png");
                        try (FileOutputStream out = new FileOutputStream(file))
                        {
                           // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                           bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                           Log.v(TAG, "Image scaled to " + file.getAbsolutePath());
                           // A separate Storage instance records the absolute path for this
                           // profile and is released at once; the prefs keep only the file name.
                           Storage.getInstance(getApplicationContext()).setWallpaperPath(file.getAbsolutePath(), profilePrefsName).release();
                           sharedEditor.putString("fake_desktop", profilePrefsName + "_fakedesktop.png");
                           sharedEditor.commit();
                        }
                        catch (Exception e)
                        {
                            Log.d(TAG, "Failed to save file: " + file.getAbsolutePath() + ", e = " + e.getMessage());
                        }
                        // Frees the bitmap's pixels after the write attempt, whether it succeeded
                        // or not.
                        bm.recycle();
                    }
                    catch(Exception exeption){
                        showErrorDialog(getString(com.mm.neopanicguard.neopg.R.string.incorrect_file));
                    }
                }
        }

    }

    /**
     * Resets the widgets to their defaults but does not write prefs; the values persist only when
     * saveSettings runs later. Alarm, shake strength, pulse and heartbeat come from session
     * settings and the rest from prefixed string resources.
     */
    void resetSettings() {
        boolean alarmSecondShake = Session.getInstance().getSettingsData().alarmSecondShake;
        int shakeStrength = Session.getInstance().getSettingsData().shakeStrength;
        boolean pulseEnabled = Session.getInstance().getSettingsData().pulse_enabled;
        boolean heartbeatEnabled = Session.getInstance().getSettingsData().heartbeat_enabled;
        alarmCheckBox.setChecked(alarmSecondShake);
        activationTypeControl.setSelectedIndex((getDefaultBooleanSetting("slide_activate")) ? 0 : 1);
        pulseCheckBox.setChecked(pulseEnabled);
        hearbeatCheckBox.setChecked(heartbeatEnabled);
        videoCheckBox.setChecked(getDefaultBooleanSetting("video"));
        useFrontCameraCheckBox.setChecked(getDefaultBooleanSetting(USE_FRONT_CAMERA));
        // Progress is zero-based, the stored video count starts at 1
        videoSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("video_number")) - 1);
        shakeSeekBar.setProgress(shakeStrength);
        lengthSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("shake_length")));
        pressAndHoldSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("press_and_hold_length")));
        videoLengthSeekBar.setProgress(Integer.parseInt(getDefaultStringSetting("video_length")) / 10 - 1);
        saveServerSettings();
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }


}
