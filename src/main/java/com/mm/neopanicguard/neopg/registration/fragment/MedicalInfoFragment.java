/*
 * Optional medical-information step. Text can be pre-filled through setData before the view
 * exists; findViews then puts it into the field and wires navigation links to the other steps.
 * Because the field may hold the hint string as real text, each read compares against
 * medical_information_hint and ignores that value. Focus clears it, Next reports the typed text
 * through onRegistrationFinish, Skip reports an empty string, and onPause stores real text on the
 * RegistryActivity.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;

public class MedicalInfoFragment extends BaseRegistryFragment {
    public static final String TAG = "MedicalInfoFragment";
    /**
     * Holds the value reported on Next. It starts empty and keeps its previous value whenever the
     * field contains only the hint text.
     */
    private String textFromEditText = "";
    private TextView tvSkip;
    private EditText etMedicalInfo;
    private Button btnNext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_medical_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setListeners();
    }

    private void setListeners() {
        // Skip finishes registration with an empty string whatever the field contains.
        tvSkip.setOnClickListener(view -> nextFragmentListener.onRegistrationFinish(""));
        etMedicalInfo.setOnFocusChangeListener((view, b) -> {
            if (b) {
                String text = getString(R.string.medical_information_hint);
                Editable editText = etMedicalInfo.getText();
                if (editText == null) return;
                // Clears the field on focus only when it still holds exactly the hint text, so
                // typed text survives refocusing.
                if (editText.toString().equals(text)) {
                    etMedicalInfo.setText("");
                }
            }
        });
        btnNext.setOnClickListener(view -> {
            // Must run first so that the reported value reflects the field. For example, with no
            // setData call and the field still showing the hint, textFromEditText stays "" and ""
            // is reported; if the user typed "Asthma", "Asthma" is reported.
            checkEditText();
            nextFragmentListener.onRegistrationFinish(textFromEditText);
        });
    }

    private void checkEditText() {
        String text = getString(R.string.medical_information_hint);
        Editable editText = etMedicalInfo.getText();
        if (editText == null) return;
        if (!editText.toString().equals(text)) {
            textFromEditText = editText.toString();
        }
    }

    private void findViews(View view) {
        etMedicalInfo = view.findViewById(com.mm.safer.R.id.etMedicalInfo);
        // Pre-fills only when setData supplied non-empty text; otherwise the layout's own content
        // stays.
        if (!textFromEditText.isEmpty()) {
            etMedicalInfo.setText(textFromEditText);
        }
        btnNext = view.findViewById(R.id.btnNext);
        tvSkip = view.findViewById(com.mm.safer.R.id.tvSkip);
        // The Skip label is skip_complete_later when payments are enabled and later_login
        // otherwise.
        int textResId = RegistrationManager_.getInstance_(getActivity())
                .getSettingsData().getData().enable_user_payments ? R.string.skip_complete_later : R.string.later_login;
        tvSkip.setText(textResId);
        view.findViewById(R.id.tvAboutYou).setOnClickListener(v -> nextFragmentListener.onAboutYouFragment(true));
        view.findViewById(R.id.tvVehicleDetails).setOnClickListener(v -> nextFragmentListener.onVehicleDetailsFragment(null));
    }

    /**
     * Called after the view exists, this does not update the field; the value is then reported
     * only if the field still holds the hint.
     */
    public void setData(String textForEditText) {
        textFromEditText = textForEditText;
    }

    @Override
    public void onPause() {
        super.onPause();
        String text = getString(R.string.medical_information_hint);
        Editable editable = etMedicalInfo.getText();
        // Runs on every pause, so the text reaches the activity even when the user leaves through
        // the navigation links. The hint text and a missing activity are skipped, and the cast
        // requires the host to be a RegistryActivity.
        if (editable != null && !editable.toString().equals(text) && getActivity() != null) {
            ((RegistryActivity) getActivity()).setMedicalInfo(editable.toString());
        }
    }
}
