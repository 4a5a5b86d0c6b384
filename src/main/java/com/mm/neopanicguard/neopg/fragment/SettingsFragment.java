/*
 * Settings screen fragment that shows the stored alert profile, tracking level, units, phone
 * number, soft-alert switch and man-down switch, and reacts to taps by opening other activities,
 * showing choice dialogs, or starting and stopping services. Its view fields are empty in this
 * class and are filled, with click handlers wired, by the SettingsFragment_ subclass, which is why
 * instances come from newInstance. Values are read from the Storage singleton and Session statics,
 * and changes are written back to Storage. loadSettings refreshes the labels and cached dialog
 * indexes on every resume and after each dialog choice. Many methods call getActivity() unchecked,
 * so they must run while the fragment is attached.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.AlarmActivity_;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.ConfirmNumberActivity_;
import com.mm.neopanicguard.neopg.activity.EditAlarmProfileActivity_;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.activity.MandownSettingsActivity_;
import com.mm.neopanicguard.neopg.activity.PanicButtonSettingsActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.service.LocationService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.service.SoftAlertService_;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;

public class SettingsFragment extends Fragment {

    TextView  your_phone_row_textview;
    View panic_button_settings;

    CheckBox soft_alert_check_box;

    Button test_alert_button;
    View uom_row;
    ToggleButton mandown_active_button;
    View facebook;
    View twitter;
    View softalert;

    View mandown;
    View tutorial_reset;
    TextView profileTextView;
    TextView trackingLevel;
    TextView uomSettings;

    /**
     * Stored tracking level id, cached by loadSettings and passed to the tracking dialog as the
     * preselected row position; that dialog adds its rows in LOW, NORMAL, HIGH order.
     */
    int trakingLevelId;
    /**
     * Holds 1 when the stored unit is metric and 0 otherwise; it doubles as the preselected row of
     * the units dialog, whose row 0 is imperial and row 1 is metric.
     */
    int uomIsMetrix;

    /**
     * Opens the profile editor with a ViewTag of "edit_" plus the stored profile name, for example
     * "edit_personal" when the personal profile is stored.
     */
    void goToAlarmProfilesList(){
        Intent intentProfile = new Intent();
        intentProfile.setClass(getActivity().getApplicationContext(), EditAlarmProfileActivity_.class);
        String selectedProfile = "edit_" + Storage.getInstance(getActivity()).getProfile();
        intentProfile.putExtra("ViewTag", selectedProfile);
        startActivity(intentProfile);
    }
    void goToPhoneConfirm(){
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), ConfirmNumberActivity_.class);
        startActivity(intent);
    }
    void goToMandown(){
        Intent intent = new Intent();
        intent.setClass(getActivity().getApplicationContext(), MandownSettingsActivity_.class);
        startActivity(intent);
    }
    void startTestAlert(){
        // A test alarm is refused while a journey or a meeting is running; an error dialog is
        // shown instead of the alarm screen.
        if (Session.isJourneyStart|| Session.isMeetingRunning) {
            Utils.showErrorDialog(getActivity(), getActivity().getString( R.string.test_alert_error ) );
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("isTestAlarm", true);
        intent.setClass(getActivity().getApplicationContext(), AlarmActivity_.class);
        startActivity(intent);
    }
    void resetTutorial(){
        // The cast on the next line requires the host to be MainActivity; any other host throws
        // ClassCastException after the tutorials were already reset.
        TutorialHelper.resetTutorials(getActivity());
        ((MainActivity)getActivity()).goToHome();
    }

    void updSoftAlertStatus(){
        // The session flag is set before the service call because startSoftAlertService reads
        // Session.SOFT_ALERT, not the checkbox; the same value is persisted so loadSoftAlertStatus
        // restores it the next time the view is bound.
        Session.SOFT_ALERT = soft_alert_check_box.isChecked();
        Storage.getInstance(getActivity().getApplicationContext()).setSoftAlertStatus(soft_alert_check_box.isChecked()).save();
        startSoftAlertService();
    }

    void startSoftAlertService(){
        // Checked starts SoftAlertService_ as a foreground service through Utils; unchecked stops
        // it with the same explicit component, and stopService on a service that is not running
        // just returns false.
        if(Session.SOFT_ALERT)
        {
            Intent intent = new Intent();
            intent.setClass(getActivity(), SoftAlertService_.class);
            Utils.startForegroundService(getActivity().getApplicationContext(),intent);
        }
        else{
            Intent intent = new Intent();
            intent.setClass(getActivity(), SoftAlertService_.class);
            getActivity().getApplicationContext().stopService(intent);
        }
    }


    void loadPhone(){
        // Needs a login response with login data already in the session; a null anywhere in this
        // chain throws NullPointerException.
        String phone = Session.getInstance().getLoginResponse().getLoginData().getMobileNumber();
        your_phone_row_textview.setText(phone);
    }

    void loadSoftAlertStatus(){
        // Also resyncs the man-down toggle, which can start or stop the man-down service as a side
        // effect.
        soft_alert_check_box.setChecked(Storage.getInstance(getActivity().getApplicationContext()).getSoftAlertStatus());
        loadMandownState();
    }

    void loadMandownState() {
        // The toggle is shown only when man-down appears in the settings; when it does not, the
        // toggle is GONE and the service is left untouched below.
        mandown_active_button.setVisibility(Mandown.hasMandownInSettings() ? View.VISIBLE : View.GONE);
        boolean enabled = Storage.getInstance(getActivity().getApplicationContext()).getMandownEnabled();
        mandown_active_button.setChecked(enabled);
        // True only while a meeting that uses man-down is running; in that case this method does
        // not start or stop the service, so opening or resuming this screen leaves a running
        // meeting's man-down as it is.
        boolean startedJourney = ((Session.isMeetingRunning && Session.isMeetingWithMandown) ? true : false);
        // The host must extend BaseActivity, which supplies the start and stop calls.
        BaseActivity activity = (BaseActivity)getActivity();
        // Example: no man-down meeting running, man-down configured, stored flag true, so
        // startMandownService runs; with the flag false, stopMandownService runs instead.
        if (!startedJourney && Mandown.hasMandownInSettings()) {
            if (enabled) activity.startMandownService();
            else activity.stopMandownService();
        }
    }
    /**
     * Flips the stored flag rather than reading the toggle state: a stored false becomes true,
     * then loadMandownState checks the toggle and starts the service.
     */
    void onMandownActiveButton() {
        boolean enabled = Storage.getInstance(getActivity().getApplicationContext()).getMandownEnabled();
        Storage.getInstance(getActivity().getApplicationContext()).setMandownEnabled(!enabled);
        loadMandownState();
    }

    void updateResetTutorialVisibility(){
        tutorial_reset.setVisibility(View.VISIBLE);
    }

    void hideSocialIfNeeded(){
        facebook.setVisibility(View.GONE);
        twitter.setVisibility(View.GONE);
    }
    void hideSoftAlertIfNeeded(){
    }
    void hideManDownIfNeeded(){
    }
    void hideTestAlertIfNeeded(){
    }
    void hideUOM(){
        uom_row.setVisibility(View.GONE);
    }

    /**
     * Hides the host's support action bar, so the host must be an AppCompatActivity that has one.
     */
    void initView(){

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The panic button settings row is shown when any of the session's button or Flic options
        // is enabled, and tapping it opens PanicButtonSettingsActivity_.
        if (Session.getInstance().getButtonEnabled() || Session.getInstance().getFlicEnabled() || Session.getInstance().getFlicEnabled() || Session.getInstance().getFlic2Enabled()) {
            panic_button_settings.setVisibility(View.VISIBLE);
            panic_button_settings.setOnClickListener(v -> startActivity(new Intent(getActivity(), PanicButtonSettingsActivity_.class)));
        } else {
            panic_button_settings.setVisibility(View.GONE);
        }

        // The whole man-down block is hidden when remote config lacks the "mandown" feature;
        // getView() is non-null here because this runs from onViewCreated.
        if (!RemoteConfig_.getInstance_(getContext()).hasFeature("mandown")) {
            getView().findViewById(R.id.mandownRoot).setVisibility(View.GONE);
        }
    }

    void loadSettings(){
        String profile = Storage.getInstance(getActivity().getApplicationContext()).getProfile();
        // If the stored profile is none of stealth, personal or deterrent, the label keeps its
        // previous text.
        if( profile.equals("stealth") )  profileTextView.setText(R.string.stealth);
        if( profile.equals("personal") )  profileTextView.setText(R.string.personal);
        if( profile.equals("deterrent") )  profileTextView.setText(R.string.deterrent);

        trakingLevelId = Storage.getInstance(getActivity()).getTrakingLevel();
        // The id is turned into the enum value whose string resource labels the tracking row.
        LocationService.TrackingLevel trakingLevel = LocationService.TrackingLevel.getTrakingLevelById(trakingLevelId);
        trackingLevel.setText(trakingLevel.getStringResourse());

        uomIsMetrix = Storage.getInstance(getActivity()).getUOMIsMetric()?1:0;
        uomSettings.setText(uomIsMetrix==1? R.string.uom_metric :R.string.uom_imperial);


        // Reruns the man-down sync, so each resume can also start or stop the man-down service.
        loadMandownState();
    }

    /**
     * Builds SettingsFragment_, the subclass that assigns the view fields and click handlers; a
     * plain SettingsFragment would leave every view field null.
     */
    public static SettingsFragment newInstance() {
        return SettingsFragment_.builder().build();
    }

    @Override
    public void onStart()  {
        super.onStart();
        // Rereads the phone number on every start, even though view binding already loaded it
        // once.
        loadPhone();
    }
    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume()  {
        super.onResume();
        // Labels are rebuilt from Storage on each resume, so values stored while another activity
        // was in front appear on return.
        loadSettings();
    }
   @Override
   public void onAttach(Activity activity) {
       super.onAttach(activity);
   }
    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void showDialogTrackingLevel()
    {
        // Single-choice list of the three tracking levels with the current one preselected; a
        // choice saves the level and asks the location service to update.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tracking_level_select);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add(getString(LocationService.TrackingLevel.LOW.getStringResourse()));
        arrayAdapter.add(getString(LocationService.TrackingLevel.NORMAL.getStringResourse()));
        arrayAdapter.add(getString(LocationService.TrackingLevel.HIGH.getStringResourse()));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(final DialogInterface dialog, final int which) {dialog.dismiss(); } });

        // trakingLevelId is used directly as the checked row position.
        builder.setSingleChoiceItems(arrayAdapter, trakingLevelId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = arrayAdapter.getItem(which);
                // The tapped label is mapped back to a level id with getIdFromString, so the saved
                // id comes from the displayed text, not from the row index.
                Storage.getInstance(getActivity()).setTrakingLevel(LocationService.TrackingLevel.getIdFromString(getActivity(), strName) );

                Intent proxyIntent = new Intent(getActivity(), LocationService_.class);
                // The UPDATE_LOCATION_REQUEST extra is put on the intent returned by
                // createExplicitFromImplicitIntent, which is the one started.
                Intent intent =  BaseActivity.createExplicitFromImplicitIntent(getActivity(), proxyIntent);
                intent.putExtra("UPDATE_LOCATION_REQUEST", true);
                getActivity().startService(intent);
                // Refreshes the label and trakingLevelId, so the next time the dialog opens it
                // preselects the new level.
                loadSettings();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    protected void showDialogUOM()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.uom_select);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        // Row order must stay imperial then metric, because both the preselection and the saved
        // value treat row 1 as metric.
        arrayAdapter.add( getString( R.string.uom_imperial ));
        arrayAdapter.add( getString( R.string.uom_metric ));

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { @Override public void onClick(final DialogInterface dialog, final int which) {dialog.dismiss(); } });

        builder.setSingleChoiceItems(arrayAdapter, uomIsMetrix, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: tapping row 1 stores metric as true; loadSettings then sets uomIsMetrix
                // to 1 and the label to metric.
                Storage.getInstance(getActivity()).setUOMIsMetric(which==1);
                loadSettings();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    void onInfo(View view)
    {
        int id = 0;

        // Maps the tapped info icon's id to its help string and shows that string in a message
        // dialog.
        switch (view.getId())
        {
            case R.id.info_alert_profile:
                id = R.string.alert_profile_info;
                break;
            case R.id.info_man_down:
                id = R.string.mand_down_info;
                break;
            case R.id.info_tracking_level:
                id = R.string.tracking_level_info;
                break;
            case R.id.info_soft_alert:
                id = R.string.soft_alert_string;
                break;
            case R.id.info_panic_button:
                id = R.string.panic_button_info;
                break;
            case R.id.info_distance_units:
                id = R.string.distance_units_info;
                break;
            case R.id.info_phone_number:
                id = R.string.phone_number;
                break;
            case R.id.info_reset_tutorial:
                id = R.string.tutorial_info;
                break;
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(id);

        // The OK listener adds no action of its own; AlertDialog closes the dialog when one of its
        // buttons is clicked.
        alertDialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() { @Override public void onClick(final DialogInterface dialog, final int which) {} });
        alertDialogBuilder.show();
    }
}
