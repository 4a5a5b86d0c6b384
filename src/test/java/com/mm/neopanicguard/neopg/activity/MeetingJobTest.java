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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import rootservice.RootService;

/** The meeting timer from the main screen's bottom bar, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobTest {
    ActionActivity_ a;
    /**
     * Stays null until start() finds the service intent, so stopTimer destroys only a service that
     * was started.
     */
    ServiceController<MeetingTimerService_> timer;

    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() {
        RootService.stop();
        Session.ACCESS_TOKEN = null;
        Session.appState = Storage.AppState.TRACK;
    }

    @Before public void openMainScreen() throws Exception {
        Session.appState = Storage.AppState.TRACK;
        // the host's media player plays the app's beep
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.beep), new ShadowMediaPlayer.MediaInfo(100, 0));
        Jobs.login("ann@example.org", "Secret123");
        a = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
    }

    TimePicker picker() {
        // The TimePicker is the first child of the picker's root container.
        return (TimePicker) ((ViewGroup) a.findViewById(R.id.time_picker_root)).getChildAt(0);
    }

    /** Starts a meeting of the given time with a note, its timer service running. */
    void start(int hours, int minutes) throws Exception {
        picker().setCurrentHour(hours);
        picker().setCurrentMinute(minutes);
        a.findViewById(R.id.submit_meting_button).performClick();
        Jobs.settle();
        List<Fragment> fs = a.getSupportFragmentManager().getFragments();
        View note = fs.get(fs.size() - 1).requireView();
        ((TextView) note.findViewById(R.id.notes_edit_text)).setText("Viewing a flat");
        note.findViewById(R.id.submit_button).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Jobs.until(() -> {
            // Every started service intent is drained, and only the one for MeetingTimerService_
            // becomes a service, started with flags 0 and start id 1.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
                if (i.getComponent().getClassName().equals(MeetingTimerService_.class.getName()))
                    timer = Robolectric.buildService(MeetingTimerService_.class, i).create().startCommand(0, 1);
            return timer != null;
        });
    }

    long deadline() throws Exception {
        return Jobs.server("event/meeting").getAsJsonObject("meeting").get("deadline").getAsLong();
    }

    @After public void stopTimer() { if (timer != null) timer.destroy(); }

    @Test public void aMeetingStartsWithANoteAndOneMinute() throws Exception {
        start(0, 1);
        JsonObject meeting = Jobs.server("event/meeting").getAsJsonObject("meeting");
        assertEquals("Viewing a flat", meeting.get("notes").getAsString());
        // 0 hours 1 minute is sent to the server as a timer of 60 seconds.
        assertEquals("60", meeting.get("timer").getAsString());
    }

    @Test public void fiveMinutesMoreExtendTheMeeting() throws Exception {
        start(0, 1);
        long deadline = deadline();
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
        a.findViewById(R.id.add5m_button).performClick();
        Jobs.until(() -> {
            try {
                // The extension must move the deadline by exactly 300 000 ms, which is 5 minutes.
                return deadline() == deadline + 300_000;
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // The extension restarts the timer service with a new intent, which is delivered by hand
        // to the running service as start id 2.
        timer.withIntent(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        // The wait ends when the screen's minutes field reads "05".
        Jobs.until(() -> "05".equals(((TextView) a.findViewById(R.id.textViewMinutes)).getText().toString()));
    }

    @Test public void theAppPinCancelsTheMeeting() throws Exception {
        start(0, 1);
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
        a.findViewById(R.id.button_cancel_meeting).performClick();
        Jobs.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the confirm dialog's positive button, the PIN screen is shown, and typing 1234
        // cancels the meeting.
        Jobs.settle();
        ((TextView) a.findViewById(com.mm.safer.R.id.pinEntryView)).setText("1234");
        Jobs.settle();
        Jobs.until(() -> {
            try {
                // The cancel is done once the server's meeting answer no longer has a meeting.
                return !Jobs.server("event/meeting").has("meeting");
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        assertFalse(Session.isMeetingRunning);
    }

    @Test public void aMeetingThatRunsOutRaisesTheAlert() throws Exception {
        start(0, 1);
        // The timer runs on real time, so the test sleeps through the full minute before waiting
        // for the alert.
        Thread.sleep(60_000);
        Jobs.until(() -> Session.appState == Storage.AppState.ALARM);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("DeterrentAlertFragment"));
    }

    @Test public void noMeetingGoesBeyondADay() throws Exception {
        // 23:59 plus 5 minutes would be 24:04, past a day, so the extension must be refused.
        start(23, 59);
        long deadline = deadline();
        a.findViewById(R.id.btn_meeting).performClick();
        Jobs.settle();
        // The bar is used only once the hours field shows 23, which means the running meeting's
        // time has loaded.
        Jobs.until(() -> "23".equals(((TextView) a.findViewById(R.id.textViewHours)).getText().toString()));
        a.findViewById(R.id.add5m_button).performClick();
        Jobs.settle();
        assertEquals(a.getString(R.string.max_time_meeting), ShadowToast.getTextOfLatestToast());
        // The refused extension leaves the server's deadline unchanged.
        assertEquals(deadline, deadline());
    }

    @Test public void scrollingTheTimeToZeroMovesItOffZero() {
        picker().setCurrentMinute(1);
        picker().setCurrentMinute(0);
        // Scrolling the minute from 1 down to 0 makes the picker show 59 instead of 0.
        assertEquals(59, (int) picker().getCurrentMinute());
    }
}
