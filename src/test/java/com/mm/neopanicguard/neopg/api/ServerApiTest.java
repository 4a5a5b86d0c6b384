/*
 * Runs the REST clients through one session in order. A wrong PIN is refused; the right one
 * returns the login data and token, and the token goes into Session.ACCESS_TOKEN. A contact is
 * then created and listed, and an alarm event is sent and closed. Both clients are pointed at the
 * root URL from RootUrlUtils, with RootService started for the class.
 */
package com.mm.neopanicguard.neopg.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.api.login.LoginApi_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.EmergencyContactsSendJson;
import com.mm.neopanicguard.neopg.objects.OneContactResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.OAuthRequestBuilder;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import rootservice.RootService;

/** The app's REST clients against the server stand-in at the app's own root URL (hosts file, trust store). */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void loginThenAContactIsAddedAndListedAndAnAlertSent() {
        Context context = RuntimeEnvironment.getApplication();
        String root = new RootUrlUtils(context).getRootUrl();
        LoginApi_ loginApi = new LoginApi_(context);
        // The root URL is set on each client by hand, on the login client here and on the action
        // client below.
        loginApi.setRootUrl(root);
        // The two sign-in calls differ only in the PIN argument. The first is refused, and
        // flatError gives the server's message.
        assertEquals("Invalid login", loginApi.signIn(OAuthRequestBuilder.getBodyParametersWithGcm(
                null, null, "44", "7700900123", "0000", "fcm", "device", "", "", "1.0")).flatError());
        LoginResponse login = loginApi.signIn(OAuthRequestBuilder.getBodyParametersWithGcm(
                null, null, "44", "7700900123", "1234", "fcm", "device", "", "", "1.0"));
        assertEquals("Ann", login.getLoginData().getFirstname());
        // The token is stored in the static session before any ServerApiAction_ call, and cleared
        // at the end because static fields outlive the test.
        Session.ACCESS_TOKEN = login.getAuthToken();

        ServerApiAction_ api = new ServerApiAction_(context);
        api.setRootUrl(root);
        EmergencyContactsSendJson contact = new EmergencyContactsSendJson();
        contact.name = "Cat Ray";
        contact.mobile = "7700900555";
        contact.mobile_country_code = "+44";
        // The contact is put in the first group the server returns, so at least one group must
        // exist.
        contact.groups.add(api.getAllGroups().groups[0].id);
        assertTrue(api.createContact(contact.multiValueMap()).isSuccess());
        OneContactResponse[] contacts = api.getAllContacts().contacts;
        // The last contact in the list is taken to be the one just created.
        OneContactResponse listed = contacts[contacts.length - 1];
        // The listed phone joins the country code and the number: "+44" followed by "7700900555"
        // gives "+447700900555".
        assertEquals("+447700900555", listed.phone);
        assertEquals(contact.groups, listed.groups);

        LinkedMultiValueMap<String, String> alert = new LinkedMultiValueMap<>();
        // The event type is sent as the string form of ALARM's numeric value.
        alert.add("event_type_id", String.valueOf(Storage.AppState.ALARM.getValue()));
        alert.add("device_utc_time", "2026-12-17 10:00:00");
        alert.add("type_trigger", "1");
        assertTrue(api.sendEventApi(alert).isSuccess());
        // Closes the alert just sent, and that call must succeed too.
        assertTrue(api.closeAlert().isSuccess());
        Session.ACCESS_TOKEN = null;
    }
}
