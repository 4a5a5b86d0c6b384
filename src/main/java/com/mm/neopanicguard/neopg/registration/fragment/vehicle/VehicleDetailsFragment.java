/*
 * Collects optional vehicle make, model, colour and registration plate during registration and
 * keeps them in a VehicleData object supplied through setData. When the view is created, the
 * fields are refilled from that object. Typed values are copied back into it on Next and on each
 * pause, and on pause the object is also handed to the hosting RegistryActivity if one is
 * attached. Navigation goes through nextFragmentListener from the base class: Next, Skip and the
 * medical-info tab all move on to the medical-info step with the same object, while the about-you
 * tab goes back.
 */
package com.mm.neopanicguard.neopg.registration.fragment.vehicle;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;
import com.mm.neopanicguard.neopg.registration.fragment.RegistryField;

public class VehicleDetailsFragment extends BaseRegistryFragment {

    public static final String TAG = "VehicleDetailsFragment";

    private RegistryField rfVehicleMake;
    private RegistryField rfVehicleModel;
    private RegistryField rfVehicleColor;
    private RegistryField rfRegistrationPlate;
    private Button btnNext;
    private TextView tvSkip;
    private VehicleData vehicleData;


    /**
     * Must be called before the view is created for the fields to be prefilled, because findViews
     * restores only when this reference is already set.
     */
    public void setData(VehicleData vehicleData) {
        this.vehicleData = vehicleData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setHelpView();
        setViewListener();
    }

    private void setViewListener() {
        // Marks the data as to be sent, then copies the field text into it before handing it on,
        // so the next step receives what is on screen.
        btnNext.setOnClickListener(v -> {
            vehicleData.setNeedSendData(true);
            checkEditTextsData();
            nextFragmentListener.onMedicalInfoFragment(vehicleData);
        });

        // Skip hands the object on without copying the fields or setting the send flag.
        tvSkip.setOnClickListener(view -> nextFragmentListener.onMedicalInfoFragment(vehicleData));
    }

    /**
     * Each field is written into vehicleData only when it holds text, so a field the user empties
     * leaves its earlier value in place.
     */
    private void checkEditTextsData() {
        getTextFromEditText(rfVehicleModel, (value -> vehicleData.setModel(value)));
        getTextFromEditText(rfVehicleMake, (value -> vehicleData.setMake(value)));
        getTextFromEditText(rfVehicleColor, (value -> vehicleData.setColour(value)));
        getTextFromEditText(rfRegistrationPlate, (value -> vehicleData.setRegistrationPlate(value)));
    }

    /**
     * Reads the inner EditText with id etField inside a RegistryField; null or zero-length text
     * skips the callback entirely.
     */
    private void getTextFromEditText(RegistryField registryField, EditTextBlock editTextBlock) {
        Editable text = ((EditText) registryField.findViewById(R.id.etField)).getText();
        if (text != null && text.length() > 0) {
            editTextBlock.processValue(text.toString());
        }
    }

    private void setHelpView() {
        // Only the make field shows its help icon; its ivHelp view is looked up through a
        // different R class and made visible here.
        final ImageView view = rfVehicleMake.findViewById(com.mm.safer.R.id.ivHelp);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(v -> {
            final Context context = v.getContext();
            // Builds a tip dialog anchored to the icon, centred horizontally on a white background
            // over a translucent outside colour, which closes on a touch outside it.
            new HelpDialog(context)
                    .setLayoutResourceId(R.layout.layout_tip_help_horizontal)
                    .setBackgroundColor(context.getResources().getColor(R.color.white))
                    .setLocationByAttachedView(view)
                    .setGravity(Gravity.CENTER_HORIZONTAL)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(false)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(context.getResources().getColor(R.color.outside_color_trans))
                    .show();
        });
    }

    private void findViews(View view) {
        rfVehicleMake = view.findViewById(R.id.rfVehicleMake);
        rfVehicleModel = view.findViewById(R.id.rfVehicleModel);
        rfVehicleColor = view.findViewById(R.id.rfVehicleColor);
        rfRegistrationPlate = view.findViewById(R.id.rfRegistrationPlate);
        btnNext = view.findViewById(R.id.btnNext);
        tvSkip = view.findViewById(com.mm.safer.R.id.tvSkip);

        // restoreData reads the field references assigned just above, so it must stay after them.
        if (vehicleData != null) {
            restoreData();
        }

        // The progress tabs: about-you passes true to the listener, and medical-info forwards the
        // current vehicleData as Next does but without copying the fields first.
        view.findViewById(R.id.tvAboutYou).setOnClickListener(v -> nextFragmentListener.onAboutYouFragment(true));
        view.findViewById(R.id.tvMedicalInfo).setOnClickListener(v -> nextFragmentListener.onMedicalInfoFragment(vehicleData));

    }

    /**
     * Only non-empty stored values are written, so a blank stored value leaves the matching field
     * unchanged.
     */
    private void restoreData() {
        if (!vehicleData.getMake().isEmpty()) {
            ((EditText) rfVehicleMake.findViewById(R.id.etField)).setText(vehicleData.getMake());
        }
        if (!vehicleData.getModel().isEmpty()) {
            ((EditText) rfVehicleModel.findViewById(R.id.etField)).setText(vehicleData.getModel());
        }
        if (!vehicleData.getColour().isEmpty()) {
            ((EditText) rfVehicleColor.findViewById(R.id.etField)).setText(vehicleData.getColour());
        }
        if (!vehicleData.getRegistrationPlate().isEmpty()) {
            ((EditText) rfRegistrationPlate.findViewById(R.id.etField)).setText(vehicleData.getRegistrationPlate());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard, then saves the fields, so values typed before the fragment pauses
        // are kept even when Skip or a tab was used.
        hideKeyboard(rfVehicleModel);
        checkEditTextsData();
        FragmentActivity activity = getActivity();
        // The cast assumes the host is a RegistryActivity; with no activity attached, the data
        // stays only in this fragment's object.
        if (activity != null) {
            ((RegistryActivity) activity).setVehicleData(vehicleData);
        }
    }

    /**
     * Callback that receives a field's non-empty text as a String.
     */
    private interface EditTextBlock {
        void processValue(String value);
    }
}
