/*
 * Checks the side menu's alert-profile editor. ProfileJobsTest.main supplies the main screen, and
 * fromTheMenu selects the menu's alert-profile entry and takes the EditAlarmProfileActivity_ it
 * starts. The tests compare the editor's controls with the static Session profile fields. The
 * second test saves a change, then reopens the editor from the same main screen to see it read
 * back. The server starts once for the whole class, and at the end the stored profile is put back
 * to deterrent so later classes start from the default.
 */
package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import android.widget.TextView;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rootservice.RootService;

/** The side menu's alert profile: another profile chosen and edited is the one the app runs with and the menu opens next time. */
@RunWith(RobolectricTestRunner.class)
public class AlertProfileJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        // Saves deterrent so the stealth choice made below does not carry into other classes.
        Storage.getInstance(RuntimeEnvironment.getApplication()).setProfile("deterrent").save();
    }

    static EditAlarmProfileActivity_ fromTheMenu(ActionActivity_ main) throws Exception {
        // The index comes from the menu's adapter, so the test follows the entry wherever it sits.
        main.selectItem(main.sideMenuAdapter.getAlertProfileIndex());
        return ProfileJobsTest.next(main, EditAlarmProfileActivity_.class);
    }

    @Test public void aNewUserHoldsToAlertAndTheDeterrentSoundsTheAlarm() throws Exception {
        ActionActivity_ main = ProfileJobsTest.main();
        assertEquals(main.getString(R.string.press_for_alert), ((TextView) main.findViewById(R.id.sendAlertTextView)).getText().toString());
        assertTrue(Session.PROFILE_ALARM);
        EditAlarmProfileActivity_ edit = fromTheMenu(main);
        // A new user's deterrent profile has the alarm on and the first activation type selected.
        assertTrue(((Switch) edit.findViewById(R.id.enable_alarm_checkbox)).isChecked());
        assertTrue(edit.findViewById(R.id.activationTypeControl).findViewById(R.id.button1).isSelected());
    }

    @Test public void stealthChosenAndEditedIsKept() throws Exception {
        ActionActivity_ main = ProfileJobsTest.main();
        EditAlarmProfileActivity_ edit = fromTheMenu(main);
        // button2 of the profile control chooses stealth, as the PROFILE_CURRENT check after
        // saving shows.
        edit.findViewById(R.id.currentProfileControl).findViewById(R.id.button2).performClick();
        ((Switch) edit.findViewById(R.id.video_record_chekbox)).setChecked(true);
        edit.findViewById(R.id.save_button).performClick();
        assertEquals("stealth", Session.PROFILE_CURRENT);
        assertEquals(true, Session.PROFILE_VIDEORECORDING);

        // Reopened from the same main screen, the editor must again show stealth and video
        // recording on.
        EditAlarmProfileActivity_ again = fromTheMenu(main);
        assertEquals(true, again.findViewById(R.id.currentProfileControl).findViewById(R.id.button2).isSelected());
        assertEquals(true, ((Switch) again.findViewById(R.id.video_record_chekbox)).isChecked());
    }
}
