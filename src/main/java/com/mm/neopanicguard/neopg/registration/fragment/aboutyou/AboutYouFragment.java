/*
 * Shows the About-you registration step, with gender radio buttons and four spinners whose choices
 * are written into a shared AboutUser passed in through setData before the view is created.
 * findViews binds the views and restores the saved gender. setSpinners fills each spinner from the
 * session's RegistrationSettings and restores saved positions, and setViewListener wires Next and
 * Skip. Every exit path copies the checked gender into AboutUser before calling
 * nextFragmentListener, so the shared object holds the latest answers when control leaves this
 * step.
 */
package com.mm.neopanicguard.neopg.registration.fragment.aboutyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettings;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;

import java.util.List;

public class AboutYouFragment extends BaseRegistryFragment {

    public static final String TAG = "AboutYouFragment";
    private RadioButton[] radioButtons;
    private Button btnNext;
    private TextView tvSkip;

    private Spinner spHairColor;
    private Spinner spEyeColor;
    private Spinner spBuild;
    private Spinner spHeight;

    private TextView tvHairColorSpinner;
    private TextView tvpEyeColorSpinner;
    private TextView tvBuildSpinner;
    private TextView tvHeightSpinner;

    /**
     * Shared answer state. The spinner callbacks and toggleFragment write into it directly, so it
     * must be set through setData before onViewCreated runs.
     */
    private AboutUser aboutYou;

    public void setData(AboutUser dataFromToBeShared) {
        aboutYou = dataFromToBeShared;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_you, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setSpinners();
        setViewListener();
    }

    private void setViewListener() {
        // Only Next marks the data for sending; Skip and the tab links navigate with sendData
        // unchanged.
        btnNext.setOnClickListener(v -> {
            aboutYou.sendData = true;
            toggleFragment();
        });

        tvSkip.setOnClickListener(v -> toggleFragment());
    }

    private void toggleFragment() {
        aboutYou.gender = checkRadioBtn(radioButtons);
        nextFragmentListener.onVehicleDetailsFragment(aboutYou);
    }

    /**
     * Scans every button, so the last checked one wins. When none is checked it returns "" and
     * leaves rbIsChecked as it was.
     */
    private String checkRadioBtn(RadioButton... radioButtons) {
        String gender = "";
        for (int i = 0; i < radioButtons.length; i++) {
            if (radioButtons[i].isChecked()) {
                gender = radioButtons[i].getText().toString();
                aboutYou.rbIsChecked = i;
            }
        }
        return gender;
    }

    private void setSpinners() {

        RegistrationSettings registrationSettings = Session.getInstance().getRegistrationSettings();

        // Without settings in the session, the spinners get no adapter or listeners, and the
        // AboutUser values stay equal to the placeholder.
        if (registrationSettings != null) {

            setSpinner(tvHairColorSpinner, spHairColor,
                    aboutYou != null ? aboutYou.spHairColorPosition : -1,
                    registrationSettings.getHairColor(),(hairColor, sPos) -> {
                        aboutYou.hairColor = hairColor;
                        aboutYou.spHairColorPosition = sPos;
                    });

            setSpinner(tvpEyeColorSpinner, spEyeColor,
                    aboutYou != null ? aboutYou.spEyeColorPosition : -1,
                    registrationSettings.getEyeColor(),(eyeColor, sPos) -> {
                        aboutYou.eyeColor = eyeColor;
                        aboutYou.spEyeColorPosition = sPos;
                    });

            setSpinner(tvBuildSpinner, spBuild,
                    aboutYou != null ? aboutYou.spBuildPosition : -1,
                    registrationSettings.getBuild(),(build,sPos) -> {
                        aboutYou.build = build;
                        aboutYou.spBuildPosition = sPos;
                    });

            setSpinner(tvHeightSpinner, spHeight,
                    aboutYou != null ? aboutYou.spHeightPosition : -1,
                    registrationSettings.getHeight(),(height,sPos) -> {
                        aboutYou.height = height;
                        aboutYou.spHeightPosition = sPos;
                    });
        }
    }

    /**
     * Binds one spinner to its list: tapping the label opens the spinner, a listener copies each
     * pick to the label and to viewStateBlock, and a saved position is replayed.
     */
    private void setSpinner(TextView textView,
                            Spinner spinner,
                            final int spPosition,
                            final List<String> items,
                            SpinnerBlock viewStateBlock) {
        textView.setOnClickListener(v -> spinner.performClick());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(),
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The listener is attached 500 ms later, so selection events raised while the spinner is
        // first set up are not recorded as the user's choices.
        spinner.postDelayed(() ->
                spinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                textView.setText(items.get(position));
                                viewStateBlock.setText(items.get(position),position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) {}
                        }
                ), 500);

        // A restored position is applied without the listener firing, so the label and AboutUser
        // are updated by calling viewStateBlock directly. spPosition must be a valid index into
        // items.
        if (spPosition != -1) {
            spinner.setSelection(spPosition, false);
            textView.setText(items.get(spPosition));
            viewStateBlock.setText(items.get(spPosition),spPosition);
        }
    }

    private void findViews(@NonNull View view) {
        radioButtons = new RadioButton[]{
                view.findViewById(R.id.rbMale),
                view.findViewById(R.id.rbFemale),
                view.findViewById(R.id.rbNotSet)
        };

        // Tapping the vehicle details tab behaves like Skip.
        view.findViewById(R.id.tvVehicleDetails).setOnClickListener(v -> toggleFragment());
        view.findViewById(R.id.tvMedicalInfo).setOnClickListener((v -> {
            // Saves the gender first, then opens the medical info step with a null argument.
            aboutYou.gender = checkRadioBtn(radioButtons);
            nextFragmentListener.onMedicalInfoFragment(null);
        }));

        tvHairColorSpinner = view.findViewById(R.id.tvHairColorSpinner);
        spHairColor = view.findViewById(R.id.spHairColor);
        tvpEyeColorSpinner = view.findViewById(R.id.tvpEyeColorSpinner);
        spEyeColor = view.findViewById(R.id.spEyeColor);
        tvBuildSpinner = view.findViewById(R.id.tvBuildSpinner);
        spBuild = view.findViewById(R.id.spBuild);
        tvHeightSpinner = view.findViewById(R.id.tvHeightSpinner);
        spHeight = view.findViewById(R.id.spHeight);
        btnNext = view.findViewById(R.id.btnNext);
        tvSkip = view.findViewById(com.mm.safer.R.id.tvSkip);

        // Without shared data, no radio button is preselected.
        if (aboutYou == null)
            return;

        // Restores the saved gender; otherwise defaults to the first button, rbMale.
        if (aboutYou.rbIsChecked != -1) {
            radioButtons[aboutYou.rbIsChecked].setChecked(true);
        } else {
            radioButtons[0].setChecked(true);
        }
    }

    /**
     * Callback through which setSpinner reports the chosen text and its index to the
     * field-specific lambda in setSpinners.
     */
    interface SpinnerBlock {
        void setText(String text,int pos);
    }
}
