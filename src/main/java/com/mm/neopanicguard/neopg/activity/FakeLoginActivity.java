/*
 * Adds fake-exit handling to the base screen. When fakeExit is set, sendAlarmDangerAlarm switches
 * the app state to DANGER_ALARM and sends a duress-triggered event. Back toggles a pin-entry
 * fragment open or closed, and a non-duress pin returns the app to tracking.
 */
package com.mm.neopanicguard.neopg.activity;

import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment;
import com.mm.neopanicguard.neopg.util.Utils;

public class FakeLoginActivity extends BaseActivity implements NewPinCodeFragment.OnPinEnterListener{

    boolean fakeExit = false;
    boolean fakeExitFromAlarm = false;
    protected boolean pinShown = false;
    public static final int EXIT_FROM_FAKE = 33;

    @Override
    public void onPinListener(boolean isDuress, boolean isTestAlert, int mode) {
        // Any pin result other than the isDuress case closes this screen, closes the alert, starts a
        // new event id and returns to track mode.
        if (!isDuress) {
            finish();
            Session.appState = Storage.AppState.TRACK;

            Utils.closeAlert(apiAction);
            Session.updateEventID();
            startActivity(ActionActivity.newIntent(getApplicationContext(), true, true, true));
            Session.REGULAR_LOGOUT = false;

        }

    }

    void sendAlarmDangerAlarm(){
        // Does nothing unless fakeExit is true; fakeExitFromAlarm alone does not send the event.
        if(fakeExit){

            Session.appState = Storage.AppState.DANGER_ALARM;
            Utils.sendEvent(apiAction, Storage.AppState.DANGER_ALARM, Storage.TriggerType.Duress.value);
        }
    }

    @Override
    public void onBackPressed() {
        // With fakeExit set, Back never leaves the screen: the first press shows the pin fragment
        // with EXIT_FROM_FAKE as its mode, and the next press pops it again.
        if (fakeExit) {
            if (pinShown) {
                pinShown = false;
                getSupportFragmentManager().popBackStack();
            } else {
                pinShown = true;
                showNewPinCodeFragment(EXIT_FROM_FAKE);
            }
        } else super.onBackPressed();
    }

    /**
     * @return true if this is fake logout
     */
    public boolean isFakeExit() {
        return fakeExit || fakeExitFromAlarm;
    }
}
