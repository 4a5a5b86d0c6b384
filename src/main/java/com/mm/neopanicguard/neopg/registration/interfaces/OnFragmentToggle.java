package com.mm.neopanicguard.neopg.registration.interfaces;

import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registration.fragment.aboutyou.AboutUser;
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.VehicleData;

/**
 * Steps of the old registration. Each registry fragment calls the next step on its host when it
 * is done, handing on what it collected.
 */
public interface OnFragmentToggle {
    void onUserDataFragment();

    void onEmailConfirmFragment(UserData userData);

    void onCompletingFragment(UserData userData);

    void onAboutYouFragment(boolean success);

    void onVehicleDetailsFragment(AboutUser aboutUser);

    void onMedicalInfoFragment(VehicleData vehicleData);

    void onRegistrationFinish(String medicalUserData);
}
