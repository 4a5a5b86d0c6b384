package com.mm.neopanicguard.neopg.registrationv2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import rootservice.RootService;

/** The journey jobs from the main screen's journey tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JourneyJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    private ActivityController<ActionActivity_> main;

    @Before public void journeyTab() throws Exception {
        JourneyModel.INSTANCE.setStartPoint(null);
        JourneyModel.INSTANCE.setEndPoint(null);
        Session.clearJourneyStatus();
        Jobs.login("ann@example.org", "Secret123");
        main = Robolectric.buildActivity(ActionActivity_.class, new Intent()).setup();
        Jobs.settle();
        main.get().findViewById(R.id.btn_journey).performClick();
        Jobs.settle();
    }

    /** The point picker that a row of the journey tab opens, showing the option tapped there. */
    private Activity picker(int row, int option) throws Exception {
        main.get().findViewById(row).performClick();
        Intent next;
        do next = shadowOf(main.get()).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(Journey2Activity_.class.getName()));
        Activity pick = Robolectric.buildActivity(Journey2Activity_.class, next).setup().get();
        pick.findViewById(option).performClick();
        Jobs.settle();
        return pick;
    }

    @Test
    public void aDestinationFoundByTextIsPicked() throws Exception {
        Activity pick = picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutSearchLocation);
        EditText text = pick.findViewById(R.id.editTextSearchText);
        text.setText("cafe");
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Jobs.settle();
        ((RecyclerView) pick.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        assertTrue(pick.isFinishing());
        main.pause().resume();
        assertEquals("1 Dupont Cir NW, Washington, DC 20036, United States",
                ((TextView) main.get().findViewById(R.id.textViewEnd)).getText().toString());
    }

    @Test
    public void aPlaceIsSavedListedAndDeleted() throws Exception {
        int before = Jobs.server("user_place").getAsJsonArray("places").size();
        picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutDragPinOnMap).findViewById(R.id.buttonAddToSaved).performClick();
        assertEquals(before + 1, Jobs.server("user_place").getAsJsonArray("places").size());
        RecyclerView list = picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutUseSavedLocation).findViewById(R.id.recyclerView);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        list.getChildAt(before).findViewById(R.id.textViewDelete).performClick();
        Jobs.settle();
        assertEquals(before, Jobs.server("user_place").getAsJsonArray("places").size());
        assertEquals(before, list.getAdapter().getItemCount());
    }

    @Test
    public void startStaysDisabledWithNoDestination() throws Exception {
        picker(R.id.constraintLayoutStart, R.id.constraintLayoutDragPinOnMap).findViewById(R.id.constraintLayoutUseLocation).performClick();
        main.pause().resume();
        assertTrue(JourneyModel.INSTANCE.getStartPoint() != null);
        assertFalse(main.get().findViewById(R.id.buttonStartJourney).isEnabled());
    }
}
