package com.mm.neopanicguard.neopg.registrationv2.settings.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import rootservice.RootService;

/** Emergency contacts and groups from the side menu's Contacts entry, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {
    private Contacts2Activity a;

    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void twoContactsAddedFromTheSideMenuShowInTheListAndTheServer() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        main.selectItem(main.sideMenuAdapter.getContactsIndex());
        Intent next;
        do { Jobs.settle(); next = shadowOf(main).getNextStartedActivity(); } while (next.getComponent() == null);
        assertEquals(Contacts2Activity.class.getName(), next.getComponent().getClassName());
        a = Robolectric.buildActivity(Contacts2Activity.class, next).setup().get();
        addContact("Carl", "Diaz", "7700900111");
        addContact("Dora", "Eng", "7700900222");
        assertTrue(shown().contains("Carl Diaz") && shown().contains("Dora Eng"));
        String contacts = Jobs.server("user_emergency_contact").toString();
        assertTrue(contacts, contacts.contains("\"name\":\"Dora Eng\",\"email\":\"\",\"phone\":\"+447700900222\""));
    }

    private void open() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        a = Robolectric.buildActivity(Contacts2Activity.class, new Intent()).setup().get();
        Jobs.until(() -> ((ContactsListFragment) top()).getGroups() != null);
    }

    private void addContact(String first, String last, String phone) throws Exception {
        Jobs.until(() -> top() instanceof ContactsListFragment && ((ContactsListFragment) top()).getGroups() != null);
        tap(R.id.buttonSubmit);
        type(R.id.editTextFirstName, first);
        type(R.id.editTextLastName, last);
        type(R.id.editTextPhone, phone);
        tap(R.id.buttonSubmit);
        Jobs.until(() -> shown().contains(first + " " + last));
    }

    private Fragment top() {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void tap(int id) throws Exception {
        top().requireView().findViewById(id).performClick();
        Jobs.settle();
    }

    private void type(int id, String text) {
        ((TextView) top().requireView().findViewById(id)).setText(text);
    }

    /** The texts the top screen shows. */
    private String shown() {
        return texts(top().requireView(), new StringBuilder()).toString();
    }

    private static StringBuilder texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }
}
