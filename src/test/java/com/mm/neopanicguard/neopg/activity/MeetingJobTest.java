package com.mm.neopanicguard.neopg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.fragment.app.Fragment;
import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.service.MeetingTimerService_;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import rootservice.RootService;

/** The meeting timer from the main screen's bottom bar, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobTest {
    ActionActivity_ a;
    ServiceController<MeetingTimerService_> timer;

    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    /** Logs in, opens the main screen and starts a meeting of 0:01 with a note, its timer service running. */
    @Before public void startMeeting() throws Exception {
        Session.appState = Storage.AppState.TRACK;
        // the host's media player plays the app's beep
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(100, 0));
        Jobs.login("ann@example.org", "Secret123");
        a = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
        ViewGroup picker = a.findViewById(R.id.time_picker_root);
        ((TimePicker) picker.getChildAt(0)).setCurrentMinute(1);
        a.findViewById(R.id.submit_meting_button).performClick();
        Jobs.settle();
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        View note = fs.get(fs.size() - 1).requireView();
        ((TextView) note.findViewById(R.id.notes_edit_text)).setText("Viewing a flat");
        note.findViewById(R.id.submit_button).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Jobs.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(MeetingTimerService_.class.getName()))
                    timer = Robolectric.buildService(MeetingTimerService_.class, i).create().startCommand(0, 1);
            return timer != null;
        });
    }

    @After public void stopTimer() { timer.destroy(); }

    @Test public void aMeetingStartsWithANoteAndOneMinute() throws Exception {
        JsonObject meeting = Jobs.server("event/meeting").getAsJsonObject("meeting");
        assertEquals("Viewing a flat", meeting.get("notes").getAsString());
        assertEquals("60", meeting.get("timer").getAsString());
    }

    @Test public void fiveMinutesMoreExtendTheMeeting() throws Exception {
        long deadline = Jobs.server("event/meeting").getAsJsonObject("meeting").get("deadline").getAsLong();
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
        a.findViewById(R.id.add5m_button).performClick();
        Jobs.until(() -> {
            try {
                return Jobs.server("event/meeting").getAsJsonObject("meeting").get("deadline").getAsLong() == deadline + 300_000;
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        timer.withIntent(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        Jobs.until(() -> "05".equals(((TextView) a.findViewById(R.id.textViewMinutes)).getText().toString()));
    }

    @Test public void theAppPinCancelsTheMeeting() throws Exception {
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
        a.findViewById(R.id.button_cancel_meeting).performClick();
        Jobs.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        ((TextView) a.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        Jobs.until(() -> {
            try {
                return !Jobs.server("event/meeting").has("meeting");
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertFalse(Session.isMeetingRunning);
    }

    @Test public void aMeetingThatRunsOutRaisesTheAlert() throws Exception {
        Thread.sleep(60_000);
        Jobs.until(() -> Session.appState == Storage.AppState.ALARM);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("DeterrentAlertFragment"));
    }
}
