/*
 * Shows a settings screen whose controls mirror values saved in Storage and flags from the
 * session's server settings. Most handlers first write the new value to Storage and then re-read
 * state through loadSettings or loadMandownState, so the screen shows what was stored rather than
 * the raw click. loadSettings runs on every onResume and ends in loadMandownState, which also
 * starts or stops the man down service through the host BaseActivity. Tracking level changes are
 * also sent to LocationService_, and unit and tracking level choices are reported as analytics
 * traits.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.BaseActivity;
import com.mm.neopanicguard.neopg.activity.MandownSettingsActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.registrationv2.views.SegmentedView;
import com.mm.neopanicguard.neopg.service.LocationService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.SA;
import com.segment.analytics.Traits;

public class Settings2Fragment extends Fragment {

    /**
     * Distance unit as a control index: 0 for metric (km), 1 for imperial (miles), matching
     * uomControl's button order; only loadSettings sets it.
     */
    int uomIsMetrix;

    /**
     * Stored tracking level id, used directly as the selected index of trackingLevelControl and of
     * the tracking level dialog, so ids 0, 1 and 2 must line up with the low, normal and high
     * options.
     */
    int trakingLevelId;

    /**
     * The view fields below are assigned in the subclass's onViewChanged and nulled in its
     * onDestroyView, so they are null outside the fragment's view lifecycle.
     */
    View uom_row;
    Switch mandown_active_button;

    Switch ghost_mode_enabled_on_login;

    View customizeMandownView;

    View chatSoundRoot;

    View ghostModeRoot;

    Switch chat_sound_active_button;

    View mandown;

    SegmentedView uomControl;

    SegmentedView trackingLevelControl;

    void goToMandown() {
        Intent intent = new Intent();
        // Only the target class is resolved against the application context; the launch itself
        // goes through the fragment's startActivity.
        intent.setClass(getActivity().getApplicationContext(), MandownSettingsActivity_.class);
        startActivity(intent);
    }

    void onBack() {
        requireActivity().finish();
    }

    /**
     * Re-applies visibility and checked state of the man down, chat sound and ghost mode rows,
     * then pushes the stored man down flag to the service. setChecked with an unchanged value does
     * not call the switch listeners, so refreshing after a handler does not loop.
     */
    void loadMandownState() {
        mandown_active_button.setVisibility(Mandown.hasMandownInSettings() ? View.VISIBLE : View.GONE);
        customizeMandownView.setVisibility(Mandown.hasMandownInSettings() ? View.VISIBLE : View.GONE);

        getView().findViewById(R.id.mandownRoot).setVisibility(Mandown.hasMandownInSettings() ? View.VISIBLE : View.GONE);

        // Requires the session's settings response to be loaded; chatEnabled decides whether the
        // chat sound row appears at all.
        chatSoundRoot.setVisibility(Session.getInstance().getSettingsResponse().getData().chatEnabled ? View.VISIBLE : View.GONE);
        chat_sound_active_button.setChecked(Storage.getInstance(requireContext()).getChatSoundEnabled());
        ghost_mode_enabled_on_login.setChecked(Storage.getInstance(getActivity()).getGhostModeEnabledOnLogin());

        boolean isActive = Storage.getInstance(getActivity()).getMandownEnabled();
        mandown_active_button.setChecked(isActive);

        // Requires the host to be a BaseActivity; the cast throws otherwise.
        BaseActivity bActivity = (BaseActivity) getActivity();
        // A running meeting with man down controls the service itself
        boolean isWorkingManDownWhileMeeting = Session.isMeetingRunning && Session.isMeetingWithMandown;
        // Example: man down offered in settings, no meeting running and the stored flag true gives
        // startMandownService; during a meeting with man down the service is left alone whatever
        // the switch shows. This runs on every refresh, so the same start or stop can be requested
        // repeatedly.
        if (!isWorkingManDownWhileMeeting && Mandown.hasMandownInSettings()) {
            if (isActive) {
                bActivity.startMandownService();
            } else {
                bActivity.stopMandownService();
            }
        }

        ghostModeRoot.setVisibility(Session.getInstance().getSettingsData().ghostModeEnabled ?
                View.VISIBLE : View.GONE);

    }

    void onMandownActiveButton(boolean isChecked, CompoundButton button) {
        // Storing before the reload is what lets loadMandownState read the new value and start or
        // stop the service to match.
        Storage.getInstance(getActivity().getApplicationContext()).setMandownEnabled(isChecked);
        loadMandownState();
    }

    void onGhostModeButton(boolean isChecked, CompoundButton button) {
        Storage.getInstance(getActivity().getApplicationContext()).setGhostModeEnabledOnLogin(isChecked);
        // The reload also re-applies the man down service state, even though only the ghost mode
        // default changed.
        loadMandownState();
    }

    void onChatSoundActiveButton(boolean isChecked, CompoundButton button) {
        // Nothing is reloaded because the switch already shows the new state.
        Storage.getInstance(getActivity().getApplicationContext()).setChatSoundEnabled(isChecked);
    }

    TextView uomSettings;

    void hideUOM() {
        uom_row.setVisibility(View.GONE);
    }


    /**
     * Called by the subclass once the view fields are bound; hiding the action bar requires an
     * AppCompatActivity that has a support action bar.
     */
    void initView() {
        SA.INSTANCE.screen(SA.Screen.appSettings);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        String[] uomOptions = new String[]{getString(R.string.reg_km), getString(R.string.reg_miles)};
        uomControl.setButtons(uomOptions);
        // Index 0 is km and 1 is miles, so picking Miles stores metric=false, reports "Miles"
        // under the distance units trait, and loadSettings selects index 1 again.
        uomControl.setSelectionChangeListener(index -> {
            Storage.getInstance(getActivity()).setUOMIsMetric(index == 0);
            Traits traits = new Traits();
            traits.putValue(SA.IdentifyField.distance_units.getValue(),
                    index == 0 ? "km" : "Miles");
            SA.INSTANCE.identify(traits);
            loadSettings();
        });

        String[] trackingLevelOptions = new String[]{getString(R.string.tracking_level_low), getString(R.string.tracking_level_normal), getString(R.string.tracking_level_hight)};
        trackingLevelControl.setButtons(trackingLevelOptions);
        trackingLevelControl.setNumberOfButtons(3);
        // The index is stored as the tracking level id, the trait carries the localized label, and
        // LocationService_ is sent an intent with UPDATE_LOCATION_REQUEST set, the same request
        // the dialog path sends.
        trackingLevelControl.setSelectionChangeListener(index -> {
            Storage.getInstance(getActivity()).setTrakingLevel(index);
            Traits traits = new Traits();
            traits.putValue(SA.IdentifyField.tracking_level.getValue(),
                    trackingLevelOptions[index]);
            SA.INSTANCE.identify(traits);
            Intent serviceIntent = new Intent(getActivity(), LocationService_.class);
            Intent implicitServiceIntent = BaseActivity.createExplicitFromImplicitIntent(getActivity(), serviceIntent);
            implicitServiceIntent.putExtra("UPDATE_LOCATION_REQUEST", true);
            getActivity().startService(implicitServiceIntent);
            loadSettings();
        });
    }

    TextView trackingLevel;

    void loadSettings() {
        trakingLevelId = Storage.getInstance(getActivity()).getTrakingLevel();
        trackingLevelControl.setSelectedIndex(trakingLevelId);

        // Stored boolean to control index: metric gives 0, imperial gives 1.
        uomIsMetrix = Storage.getInstance(getActivity()).getUOMIsMetric() ?
                0 : 1;
        uomControl.setSelectedIndex(uomIsMetrix);
        loadMandownState();
    }

    // UOM Interface
    protected void showDialogUOM() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.uom_select);


        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add(getString(R.string.uom_imperial));
        arrayAdapter.add(getString(R.string.uom_metric));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog lists imperial at 0 and metric at 1, the reverse of uomIsMetrix, hence 1 -
        // uomIsMetrix: stored metric (0) pre-checks item 1, and choosing item 1 stores
        // metric=true.
        builder.setSingleChoiceItems(arrayAdapter, 1 - uomIsMetrix, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Storage.getInstance(getActivity()).setUOMIsMetric(which == 1);

                loadSettings();
                dialog.dismiss();
            }
        });

        builder.show();
    }

    // Tracking level interface

    protected void showDialogTrackingLevel() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.tracking_level_select);


        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add(getString(LocationService.TrackingLevel.LOW.getStringResourse()));
        arrayAdapter.add(getString(LocationService.TrackingLevel.NORMAL.getStringResourse()));
        arrayAdapter.add(getString(LocationService.TrackingLevel.HIGH.getStringResourse()));

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        // The pre-checked row comes from trakingLevelId, but the choice is stored by mapping its
        // label back through getIdFromString, not by position.
        builder.setSingleChoiceItems(arrayAdapter, trakingLevelId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selected = arrayAdapter.getItem(which);
                Storage.getInstance(getActivity()).setTrakingLevel(LocationService.TrackingLevel.getIdFromString(getActivity(), selected));

                Intent serviceIntent = new Intent(getActivity(), LocationService_.class);
                Intent implicitServiceIntent = BaseActivity.createExplicitFromImplicitIntent(getActivity(), serviceIntent);
                implicitServiceIntent.putExtra("UPDATE_LOCATION_REQUEST", true);
                getActivity().startService(implicitServiceIntent);

                loadSettings();
                dialog.dismiss();
            }
        });

        builder.show();
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Returns the Settings2Fragment_ subclass; only it assigns the view fields, so a plain
     * Settings2Fragment would keep them all null.
     */
    public static Settings2Fragment newInstance() {
        return Settings2Fragment_.builder().build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the screen with Storage whenever the fragment returns to the foreground, for
        // example after coming back from the man down settings screen.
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

    void onInfo(View view) {
        int message;
        // Picks the explanation string from the clicked info icon's id; an id outside these cases
        // leaves message at 0.
        switch (view.getId()) {
            case R.id.info_man_down:
                message = R.string.mand_down_info;
                break;
            case R.id.info_tracking_level:
                message = R.string.tracking_level_info;
                break;
            case R.id.info_soft_alert:
                message = R.string.soft_alert_string;
                break;
            case R.id.info_panic_button:
                message = R.string.panic_button_info;
                break;
            case R.id.info_distance_units:
                message = R.string.distance_units_info;
                break;
            case R.id.info_reset_tutorial:
                message = R.string.tutorial_info;
                break;
            case R.id.info_alert_profile:
                message = R.string.alert_profile_info;
                break;
            case R.id.info_phone_number:
                message = R.string.phone_number;
                break;
            default:
                message = 0;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // The handler is empty; an AlertDialog button dismisses the dialog on its own.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
