/*
 * Robolectric tests that log a user in, raise an alert on the main screen and open the chat screen
 * from the alert's chats button, then check the rows of the message list. The helpers form one
 * path: alertScreen builds the main activity and raises the alert, openChat clicks the button,
 * waits for the MessageActivity intent and builds that activity from it, and send types a text and
 * clicks send. Session.ACCESS_TOKEN and RootService are set up once for the class and cleared
 * after all its tests.
 */
package com.twilio.chat.demo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.activity.BaseAlertFragment;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import rootservice.RootService;

/** During an alert the chat with the response centre keeps the user's messages in order; an empty one isn't sent. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    /**
     * Session.ACCESS_TOKEN is static, so clearing it stops this class's login from carrying into
     * other test classes run in the same JVM.
     */
    @AfterClass public static void down() { Session.ACCESS_TOKEN = null; RootService.stop(); }

    @Test
    public void duringAnAlertMessagesShowInOrderAndStayAfterLeaving() throws Exception {
        Jobs.login("kim@example.org", "Buttons123");
        ActionActivity_ main = alertScreen();

        ActivityController<MessageActivity> chat = openChat(main);
        // An empty text is sent first, and the later check for exactly two rows shows that it
        // added no row.
        send(chat.get(), "");
        send(chat.get(), "I am at the station");
        send(chat.get(), "Please call me");
        // The first chat screen is destroyed before the second opens, so the rows checked below
        // cannot be the old activity's list.
        chat.pause().stop().destroy();

        MessageActivity back = openChat(main).get();
        RecyclerView list = back.findViewById(R.id.message_list_view);
        // Two rows, not three: the empty send must not appear.
        Jobs.until(() -> list.getChildCount() == 2);
        assertEquals("I am at the station", text(list, 0, R.id.body));
        assertEquals("Please call me", text(list, 1, R.id.body));
        // Row 1 is the newest of the two rows, the user's own last message.
        assertEquals("K", text(list, 1, R.id.avatarInitials));
    }

    @Test
    public void aNewChatClientOpensTheChannelTheUserAlreadyJoined() throws Exception {
        Jobs.login("kim@example.org", "Buttons123");
        ActionActivity_ main = alertScreen();
        openChat(main).pause().stop().destroy();
        Session.unwrappedContext.basicClient.shutdown(); // as after a restart of the app: a new client, already a member
        Jobs.settle();
        openChat(main); // waits for the chat screen to start
    }

    @Test
    public void aFirstNameWithATrailingSpaceShowsItsInitial() throws Exception {
        Jobs.login("kim@example.org", "Buttons123");
        newChannel(); // its own channel, so the other tests' messages aren't mixed with its own
        LoginResponse me = Session.getInstance().getLoginResponse();
        me.getLoginData().setFirstname("Kim "); // as typed at registration
        // The changed name is stored before alertScreen and openChat build their screens, so those
        // screens are built after the change.
        Session.getInstance().setLoginResponse(me);
        ActionActivity_ main = alertScreen();
        MessageActivity chat = openChat(main).get();
        send(chat, "I am at the station");
        RecyclerView list = chat.findViewById(R.id.message_list_view);
        Jobs.until(() -> list.getChildCount() > 0);
        // The last child is the newest row, so with "Kim " the initial must still come out as "K".
        assertEquals("K", text(list, list.getChildCount() - 1, R.id.avatarInitials));
        newChannel();
    }

    /** The response centre opens a new, empty chat channel for the user. */
    private static void newChannel() {
        ServerApiAction_ api = new ServerApiAction_(RuntimeEnvironment.getApplication());
        // The API client gets the root URL from RootUrlUtils before createChatChannel runs.
        api.setRootUrl(new RootUrlUtils(RuntimeEnvironment.getApplication()).getRootUrl());
        api.createChatChannel();
    }

    /** The main screen with an alert raised on it. */
    private static ActionActivity_ alertScreen() throws Exception {
        ActionActivity_ main = Robolectric.buildActivity(ActionActivity_.class,
                ActionActivity.newIntent(RuntimeEnvironment.getApplication(), false, false, false)).setup().get();
        Jobs.settle();
        // This creates the BaseAlertFragment that openChat looks for; without it findFirst().get()
        // throws NoSuchElementException.
        Utils.showAlert(main, Storage.TriggerType.PressAndHold);
        Jobs.settle();
        return main;
    }

    private static ActivityController<MessageActivity> openChat(ActionActivity_ main) throws Exception {
        BaseAlertFragment alert = (BaseAlertFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BaseAlertFragment).findFirst().get();
        alert.requireView().findViewById(R.id.chatsButton).performClick();
        // A one-element array lets the lambda keep the intent, because a lambda cannot assign a
        // local variable.
        Intent[] next = {null};
        // The || short-circuits, so once an intent is found, started is not called again and takes
        // no more intents from the queue.
        Jobs.until(() -> next[0] != null || (next[0] = started(main)) != null);
        // Robolectric only records started activities and never launches them, so the chat screen
        // is built from the captured intent.
        return Robolectric.buildActivity(MessageActivity.class, next[0]).setup();
    }

    /** The next chat screen the activity started, if any. */
    private static Intent started(ActionActivity_ main) {
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        Intent i = shadowOf(main).getNextStartedActivity();
        // This returns null when the queue is empty and returns the intent when it names
        // MessageActivity; any other intent, including one with no component, is dropped by
        // recursing. For example, with the queue [settings intent, chat intent], the first is
        // skipped and the second returned.
        return i == null || i.getComponent() != null && MessageActivity.class.getName().equals(i.getComponent().getClassName()) ? i : started(main);
    }

    private static void send(MessageActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.messageInput)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        // Settling after each send lets one message go out before the next is typed.
        Jobs.settle();
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt counts only attached row views, so a row index is a position on screen, not
        // in the adapter.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
