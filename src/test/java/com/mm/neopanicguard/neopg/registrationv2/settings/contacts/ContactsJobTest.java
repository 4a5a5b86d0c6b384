/*
 * Exercises the contacts activity: adding, editing and deleting contacts, creating, renaming and
 * deleting groups, and the contacts service the main screen starts. It checks both what the top
 * fragment displays and the JSON returned by Jobs.server. Display checks go through shown, which
 * joins every visible TextView's text with '|', and row, which finds a visible TextView starting
 * with a text and climbs to that list item's row view. Most tests call open, which logs in and
 * waits for an existing contact. The first test reaches the activity through the main screen's
 * side menu, and the screen size is fixed by @Config.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.service.ContactsService_;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import rootservice.RootService;

/** Emergency contacts and groups from the side menu's Contacts entry, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ContactsJobTest {
    /**
     * Reassigned by each test or by open before any helper reads it through top.
     */
    private Contacts2Activity a;

    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void twoContactsAddedFromTheSideMenuShowInTheListAndTheServer() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class).setup().get();
        main.findViewById(R.id.btn_settings).performClick();
        Jobs.settle();
        // Finds the Contacts row of the drawer list by its text and clicks the whole row rather
        // than the text.
        row(main.findViewById(R.id.left_drawerlist), "Contacts").performClick();
        Intent next;
        // Settles and drains started intents until one names a component, so intents without an
        // explicit component started along the way are skipped.
        do { Jobs.settle(); next = shadowOf(main).getNextStartedActivity(); } while (next.getComponent() == null);
        assertEquals(Contacts2Activity.class.getName(), next.getComponent().getClassName());
        a = Robolectric.buildActivity(Contacts2Activity.class, next).setup().get();
        addContact("Carl", "Diaz", "7700900111");
        addContact("Dora", "Eng", "7700900222");
        assertTrue(shown().contains("Carl Diaz") && shown().contains("Dora Eng"));
        String contacts = Jobs.server("user_emergency_contact").toString();
        // The contacts JSON is the failure message. The phone typed without a prefix is stored
        // with +44 in front, and the email is empty.
        assertTrue(contacts, contacts.contains("\"name\":\"Dora Eng\",\"email\":\"\",\"phone\":\"+447700900222\""));
    }

    @Test
    public void editedContactShowsItsNewNameAfterTheReload() throws Exception {
        open();
        // The trailing space makes the prefix match a first name followed by a last name, not a
        // longer first name.
        row("Bob ").performClick();
        Jobs.settle();
        type(R.id.editTextLastName, "Moore");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> shown().contains("Bob Moore"));
        assertTrue(Jobs.server("user_emergency_contact").toString().contains("\"name\":\"Bob Moore\""));
    }

    @Test
    public void groupCreatedWithAMemberThenRenamedThenDeleted() throws Exception {
        open();
        // These two taps open the group form that holds the name field and the add-member link.
        tap(R.id.button2);
        tap(R.id.buttonSubmit);
        type(R.id.editTextGroupName, "Family");
        tap(R.id.textViewAddNewMember);
        Jobs.until(() -> top() instanceof AddContactsToGroupFragment && shown().contains("Bob "));
        row("Bob ").performClick();
        Jobs.until(() -> top() instanceof EditGroupFragment && shown().contains("Bob "));
        String id = ((EditGroupFragment) top()).getGroup().id;
        // The member's groups array holds "1000" followed by the new group's id, so adding the
        // member appended the group and kept the earlier one.
        assertTrue(Jobs.server("user_emergency_contact").toString().contains("\"groups\":[\"1000\",\"" + id + "\"]"));
        type(R.id.editTextGroupName, "Family Two");
        tap(R.id.buttonSubmit);
        Jobs.until(() -> top() instanceof ContactsListFragment && shown().contains("Family Two"));
        assertTrue(Jobs.server("user_emergency_contact_group").toString().contains("\"name\":\"Family Two\""));
        // Expanding the members section adds the Edit and Members labels and the member to the
        // row's texts, in the order the assertion joins with '|'.
        row("Family Two").findViewById(R.id.showMemberLayout).performClick();
        Jobs.settle();
        assertTrue(shown(), shown().contains("Family Two|Edit|Members|Bob "));
        row("Family Two").findViewById(R.id.textViewEditGroup).performClick();
        Jobs.settle();
        tap(R.id.textViewRemoveGroup);
        // Removal waits on the confirmation dialog, and the positive button is clicked to go
        // through with it.
        confirm();
        Jobs.until(() -> top() instanceof ContactsListFragment && !shown().contains("Family Two"));
        assertFalse(Jobs.server("user_emergency_contact_group").toString().contains("\"id\":\"" + id + "\""));
    }

    @Test
    public void deletedContactLeavesTheListAndTheServer() throws Exception {
        open();
        addContact("Eli", "Fox", "7700900333");
        row("Eli Fox").performClick();
        Jobs.settle();
        tap(R.id.textViewRemoveContact);
        confirm();
        Jobs.until(() -> top() instanceof ContactsListFragment && !shown().contains("Eli Fox"));
        assertFalse(Jobs.server("user_emergency_contact").toString().contains("Eli Fox"));
    }

    @Test
    public void contactWithAnEmptyLastNameIsRefused() throws Exception {
        open();
        // The add button is tapped only once the list fragment has loaded its groups, as
        // addContact also does.
        Jobs.until(() -> top() instanceof ContactsListFragment && ((ContactsListFragment) top()).getGroups() != null);
        tap(R.id.buttonSubmit);
        type(R.id.editTextFirstName, "Gus");
        type(R.id.editTextPhone, "7700900444");
        tap(R.id.buttonSubmit);
        // With the last name empty, submit keeps the add-contact screen and nothing reaches the
        // server.
        assertTrue(top() instanceof AddContactFragment);
        assertFalse(Jobs.server("user_emergency_contact").toString().contains("Gus"));
    }

    @Test
    public void mainScreenStartRemovesTheContactsInNoGroup() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        contactInNoGroup("Hal Ito", "7700900555");
        // Building the main activity starts several services. The loop takes started services
        // until the contacts one, then runs it by hand with flags 0 and start id 1.
        Robolectric.buildActivity(ActionActivity_.class).setup();
        Intent started;
        do started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!started.getComponent().getClassName().equals(ContactsService_.class.getName()));
        ContactsService_ service = Robolectric.buildService(ContactsService_.class, started).create().startCommand(0, 1).get();
        // The test proceeds only once the service has stopped itself. After that, the contact in
        // no group is gone at the server and the grouped one remains.
        Jobs.until(() -> shadowOf(service).isStoppedBySelf());
        String contacts = Jobs.server("user_emergency_contact").toString();
        assertTrue(contacts, !contacts.contains("Hal Ito") && contacts.contains("Bob "));
    }

    /** A contact in no group opens for editing, its group row empty. */
    @Test
    public void contactInNoGroupOpensForEditing() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        contactInNoGroup("Ida Kim", "7700900777");
        // An empty intent is enough to open the list directly after login.
        a = Robolectric.buildActivity(Contacts2Activity.class, new Intent()).setup().get();
        Jobs.until(() -> shown().contains("Ida Kim"));
        row("Ida Kim").performClick();
        Jobs.settle();
        assertTrue(top() instanceof AddContactFragment);
        assertEquals("Kim", ((TextView) top().requireView().findViewById(R.id.editTextLastName)).getText().toString());
    }

    /** A last name of two words comes back whole on the edit screen and is saved whole. */
    @Test
    public void twoWordLastNameIsKeptWhenTheContactIsSavedAgain() throws Exception {
        open();
        addContact("Cy", "Van Dyke", "7700900666");
        row("Cy Van Dyke").performClick();
        Jobs.settle();
        tap(R.id.buttonSubmit);
        // The list may show a shortened name, so only the prefix is checked on screen. The server
        // JSON confirms the full last name was saved.
        Jobs.until(() -> top() instanceof ContactsListFragment && shown().contains("Cy Van"));
        String contacts = Jobs.server("user_emergency_contact").toString();
        assertTrue(contacts, contacts.contains("\"name\":\"Cy Van Dyke\""));
    }

    /** Creates a contact at the server without putting it in a group. */
    private static void contactInNoGroup(String name, String mobile) {
        Context ctx = RuntimeEnvironment.getApplication();
        ServerApiAction_ api = new ServerApiAction_(ctx);
        api.setRootUrl(new RootUrlUtils(ctx).getRootUrl());
        EmergencyContactsSendJson groupless = new EmergencyContactsSendJson();
        groupless.name = name;
        groupless.mobile = mobile;
        groupless.mobile_country_code = "+44";
        assertTrue(api.createContact(groupless.multiValueMap()).isSuccess());
    }

    private void open() throws Exception {
        Jobs.login("ann@example.org", "Secret123");
        a = Robolectric.buildActivity(Contacts2Activity.class, new Intent()).setup().get();
        Jobs.until(() -> shown().contains("Bob "));
    }

    private void addContact(String first, String last, String phone) throws Exception {
        Jobs.until(() -> top() instanceof ContactsListFragment && ((ContactsListFragment) top()).getGroups() != null);
        tap(R.id.buttonSubmit);
        type(R.id.editTextFirstName, first);
        type(R.id.editTextLastName, last);
        type(R.id.editTextPhone, phone);
        tap(R.id.buttonSubmit);
        // Waits for first and last name joined by one space, the form the list row shows.
        Jobs.until(() -> shown().contains(first + " " + last));
    }

    /** The list row showing a text that starts with the given one. */
    private View row(String text) {
        return row(top().requireView(), text);
    }

    /**
     * Climbs parents until the view's parent is a RecyclerView or ListView, so the result is the
     * list item's row and clicks reach its handler.
     */
    private static View row(View list, String text) {
        View v = find(list, text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    private static View find(View v, String text) {
        // Views that are INVISIBLE or GONE are skipped along with their subtrees, so hidden texts
        // never match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        // Depth first in child order, returning the first match, so earlier rows win when several
        // start with the same text.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static void confirm() throws Exception {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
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
        // Hidden subtrees add nothing, so shown reflects only what is visible.
        if (v.getVisibility() != View.VISIBLE) return sb;
        // Buttons are TextViews too, so their labels, such as Edit, appear in the joined text.
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }
}
