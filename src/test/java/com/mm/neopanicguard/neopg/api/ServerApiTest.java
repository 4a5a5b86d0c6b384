package com.mm.neopanicguard.neopg.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.HttpsURLConnection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import rootservice.RootService;

/** The app's server stand-in at the app's own root URL, over the test JVM's hosts file and trust store. */
public class ServerApiTest {
    private static final String ROOT = "https://api.rootservice.example/api/";

    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }

    @Test
    public void loginThenContactAndAlertNeedTheToken() throws Exception {
        assertEquals("Invalid login", call("POST", "auth", null, "grant_type=password&client_id=com.panicguard"
                + "&mobile_number=447700900123&pin=0000").getAsJsonArray("error").get(0).getAsString());
        JsonObject login = call("POST", "auth", null, "grant_type=password&client_id=com.panicguard"
                + "&username=ann%40example.org&password=Secret123&device_platform=android");
        String token = login.get("authToken").getAsString();
        assertEquals("2030-12-31 23:59:59", login.getAsJsonObject("data").get("subscription_active_until").getAsString());

        String group = call("GET", "user_emergency_contact_group", token, null)
                .getAsJsonArray("groups").get(0).getAsJsonObject().get("id").getAsString();
        assertTrue(call("POST", "user_emergency_contact", token, "name=Cat+Ray&email=&mobile=7700900555"
                + "&mobile_country_code=%2B44&groups=" + group).get("success").getAsBoolean());
        assertTrue(call("GET", "user_emergency_contact", token, null).toString()
                .contains("\"phone\":\"+447700900555\",\"mobile_country_code\":\"+44\",\"groups\":[\"" + group + "\"]"));
        assertTrue(call("POST", "event/type", token, "event_type_id=2&type_trigger=1&device_utc_time=2026-01-01+10%3A00%3A00")
                .get("success").getAsBoolean());

        HttpsURLConnection c = (HttpsURLConnection) new URL(ROOT + "event/closeAlert").openConnection();
        assertEquals(401, c.getResponseCode());
    }

    private static JsonObject call(String method, String path, String token, String form) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(ROOT + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "multipart/form-data");
        if (token != null) c.setRequestProperty("Auth-Token", token);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) { out.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
