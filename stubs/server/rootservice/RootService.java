package rootservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's own REST server (https://[prefix]rootservice.example/api/, see the app's
 * util/RootUrlUtils) and for the Google Places text search (maps.googleapis.com), which cannot be
 * had here. HTTPS on 127.0.0.1:443 with the JDK's HttpsServer; state in memory, seeded from the data
 * files beside this one (users.json, settings.json, codes.json, places.json). Paths, forms and
 * answer fields follow the app's api/ServerApiAction_, api/login/LoginApi_ and the objects/* classes.
 * Business errors are HTTP 200 with success:false and error[...]; calls after login need the
 * Auth-Token header. Phone verification codes and notices to contacts go to the log.
 */
public final class RootService {
    private static final Gson GSON = new GsonBuilder().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpsServer running;

    private final Path data;
    private final JsonObject settings;
    private final JsonObject codes;
    private final JsonArray googlePlaces;
    private final JsonObject zones;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new LinkedHashMap<>();
    private final Map<Integer, String[]> smsCodes = new LinkedHashMap<>(); // a verification's code and number
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextId = 1000;

    /** One account and everything the app keeps on the server for it. */
    static final class User {
        int id, skipPayment, promptPasswordUpdate, arcId = -1;
        String email, password, countryCode, mobile, pin, firstname, lastname, dob, createdAt, avatar;
        String activeUntil, startDateTime, hash;
        String chatSid;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Map<String, String> additionalFields = new LinkedHashMap<>();
        final List<Map<String, Object>> groups = new ArrayList<>(), contacts = new ArrayList<>(),
                places = new ArrayList<>(), orders = new ArrayList<>(), events = new ArrayList<>(),
                locations = new ArrayList<>(), records = new ArrayList<>(), members = new ArrayList<>();
        Map<String, Object> alert, journey, meeting, deviceState;
    }

    public RootService(Path data) throws IOException {
        this.data = data;
        settings = read("settings.json").getAsJsonObject();
        codes = read("codes.json").getAsJsonObject();
        googlePlaces = read("places.json").getAsJsonArray();
        zones = read("zones.json").getAsJsonObject();
        for (JsonElement e : read("users.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            nextId = Math.max(nextId, u.id + 1);
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.countryCode = digits(str(o, "mobile_country_code"));
            u.mobile = digits(str(o, "mobile_number"));
            u.pin = str(o, "pin");
            u.firstname = str(o, "firstname");
            u.lastname = str(o, "lastname");
            u.dob = str(o, "dob");
            u.createdAt = str(o, "created_at");
            u.skipPayment = o.has("skip_payment") ? o.get("skip_payment").getAsInt() : 0;
            if (o.has("arc_id")) u.arcId = o.get("arc_id").getAsInt();
            if (o.has("prompt_password_update")) u.promptPasswordUpdate = o.get("prompt_password_update").getAsInt();
            u.activeUntil = str(o, "subscription_active_until");
            u.startDateTime = str(o, "subscription_start");
            // a plan the account already holds (e.g. a free one)
            if (o.has("orders")) for (JsonElement order : o.getAsJsonArray("orders")) u.orders.add(GSON.fromJson(order, LinkedHashMap.class));
            if (o.has("groups")) for (JsonElement g : o.getAsJsonArray("groups")) {
                Map<String, Object> group = group(u, str(g.getAsJsonObject(), "name"), 1);
                group.put("is_default", g.getAsJsonObject().has("is_default") ? g.getAsJsonObject().get("is_default").getAsInt() : 0);
            }
            if (o.has("contacts")) for (JsonElement c : o.getAsJsonArray("contacts")) {
                JsonObject co = c.getAsJsonObject();
                Map<String, List<String>> f = new LinkedHashMap<>();
                for (String k : co.keySet()) {
                    List<String> v = new ArrayList<>();
                    // the file names a contact's groups by name
                    if (co.get(k).isJsonArray()) co.getAsJsonArray(k).forEach(x -> u.groups.stream()
                            .filter(g -> g.get("name").equals(x.getAsString())).forEach(g -> v.add((String) g.get("id"))));
                    else v.add(co.get(k).getAsString());
                    f.put(k, v);
                }
                Map<String, Object> contact = new LinkedHashMap<>();
                contact.put("id", String.valueOf(nextId++));
                fillContact(contact, f);
                u.contacts.add(contact);
            }
            users.add(u);
        }
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ HTTP

    /** Starts once per JVM on 127.0.0.1:443; when the port stays taken, uses the server already there. */
    public static synchronized void ensureStarted() throws Exception {
        if (running != null) return;
        String keystore = System.getProperty("standin.keystore", "target/stand-in/server.p12");
        Path dataDir = Paths.get(System.getProperty("standin.data", "stubs/server"));
        for (int i = 0; ; i++) {
            try {
                running = start(keystore, 443, dataDir);
                return;
            } catch (BindException e) {
                if (i == 150) {
                    System.out.println("127.0.0.1:443 busy: using the server already there");
                    return;
                }
                Thread.sleep(200);
            }
        }
    }

    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    public static HttpsServer start(String keystore, int port, Path dataDir) throws Exception {
        RootService service = new RootService(dataDir);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // SunJSSE sets up its key-exchange groups once per JVM; done after Robolectric has put
        // Conscrypt first, that fails, so it is done now, before the first request
        ssl.createSSLEngine();
        HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", service::handle);
        s.start();
        log("listening on https://" + s.getAddress().getHostString() + ":" + port + " (data " + dataDir.toAbsolutePath() + ")");
        return s;
    }

    /** Own process: java -cp target/test-classes:gson.jar rootservice.RootService [keystore] [port] [dataDir] */
    public static void main(String[] a) throws Exception {
        start(a.length > 0 ? a[0] : "target/stand-in/server.p12", a.length > 1 ? Integer.parseInt(a[1]) : 443,
                Paths.get(a.length > 2 ? a[2] : "stubs/server"));
    }

    static void log(String s) {
        System.out.println("[rootservice] " + s);
    }

    private static void send(HttpExchange x, String contentType, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", contentType);
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object answer;
        String contentType = "application/json;charset=UTF-8";
        try {
            String path = x.getRequestURI().getRawPath();
            Request r = new Request(x);
            log(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + x.getRequestURI());
            synchronized (this) {
                // Google's Places text search answers REQUEST_DENIED when the key parameter is
                // missing or invalid. This stub ignores key and every other parameter but query,
                // such as location, radius, language and pagetoken.
                if (path.equals("/maps/api/place/textsearch/json")) {
                    answer = textSearch(r.one("query"));
                } else if (path.startsWith("/api/files/") && files.containsKey(path)) {
                    send(x, "image/jpeg", files.get(path));
                    return;
                } else if (path.startsWith("/images/") && Files.isRegularFile(data.resolve(path.substring(1)))) {
                    // the placeholder images the data's image URLs name (images/ beside the data)
                    send(x, "image/png", Files.readAllBytes(data.resolve(path.substring(1))));
                    return;
                } else if (path.startsWith("/api/")) {
                    answer = api(x.getRequestMethod(), path.substring(5), r);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                code = 404;
                answer = fail("Not found");
            } else if (answer == UNAUTHORIZED) {
                code = 401;
                answer = fail("Not authorized");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            answer = fail(String.valueOf(e));
        }
        byte[] b = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", contentType);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static final Object UNAUTHORIZED = new Object();

    /** A request's form: query string, url-encoded or multipart body (repeated keys kept); files apart. */
    static final class Request {
        final Map<String, List<String>> form = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String token, host;

        Request(HttpExchange x) throws IOException {
            host = x.getRequestHeaders().getFirst("Host");
            parseUrlEncoded(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
            String t = x.getRequestHeaders().getFirst("Auth-Token");
            token = t != null ? t : one("access_token");
        }

        void parseUrlEncoded(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                add(k, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    add(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        void add(String k, String v) {
            form.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
        }

        String one(String k) {
            List<String> v = form.get(k);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** Values of k given as k, k[] or k[0], k[1]... */
        List<String> all(String k) {
            List<String> out = new ArrayList<>();
            form.forEach((key, v) -> {
                if (key.equals(k) || key.equals(k + "[]") || key.matches(Pattern.quote(k) + "\\[\\d+\\]")) {
                    v.stream().filter(s -> s != null && !s.isEmpty()).forEach(out::add);
                }
            });
            return out;
        }
    }

    // ------------------------------------------------------------------ routing

    private Object api(String method, String path, Request r) {
        String m = method + " " + path;
        if (m.equals("POST auth")) return auth(r);
        if (path.startsWith("unauthorized/")) return unauthorized(m.replaceFirst(" unauthorized/", " "), r);
        User u = r.token == null ? null : tokens.get(r.token);
        if (u == null) return UNAUTHORIZED;
        String[] p = path.split("/");
        String id = p.length > 1 ? p[1] : null;
        switch (method + " " + p[0] + (p.length > 1 && !p[0].equals("event") && !p[0].equals("user")
                && !p[0].equals("file_upload") ? "/{id}" : path.substring(p[0].length()))) {
            case "GET user/app_settings": return ok("data", settingsFor(u.arcId));
            case "GET user/logout":
                tokens.values().removeIf(t -> t == u);
                return ok();
            case "GET user/cancelSubscription":
                if (u.orders.isEmpty()) return fail("No subscription to cancel");
                u.orders.get(0).put("cancelled", 1);
                return ok();
            case "POST user/password":
                if (empty(r.one("password"))) return fail("Password is required");
                u.password = r.one("password");
                u.promptPasswordUpdate = 0;
                return ok();
            case "GET user/profile": return profile(u);
            case "PUT user/profile": return updateProfile(u, r);
            case "PUT user/mobile": return updateMobile(u, r);
            case "GET user/ordersHistory": return ok("orders", u.orders);
            case "POST user/addReview": return record(u, "review", r);
            case "GET zones":
                log("danger zones: " + zones.getAsJsonArray("danger_zones").size());
                return ok("danger_zones", zones.get("danger_zones"));
            case "GET user_emergency_contact": return ok("contacts", u.contacts);
            case "POST user_emergency_contact": return saveContact(u, null, r);
            case "PUT user_emergency_contact/{id}": return saveContact(u, id, r);
            case "DELETE user_emergency_contact/{id}":
                return u.contacts.removeIf(c -> c.get("id").equals(id)) ? ok() : fail("Contact not found");
            case "GET user_emergency_contact_group": return ok("groups", u.groups);
            case "POST user_emergency_contact_group": return createGroup(u, r);
            case "PUT user_emergency_contact_group/{id}": return updateGroup(u, id, r);
            case "DELETE user_emergency_contact_group/{id}": return deleteGroup(u, id);
            case "GET user_place": return ok("places", u.places);
            case "POST user_place": return savePlace(u, null, r);
            case "PUT user_place/{id}": return savePlace(u, id, r);
            case "DELETE user_place/{id}":
                return u.places.removeIf(pl -> pl.get("id").equals(id)) ? ok() : fail("Place not found");
            case "POST event/type": return event(u, r);
            case "GET event/closeAlert": return closeAlert(u);
            case "POST event/chatChannel": return chatChannel(u, true);
            case "GET event/chatChannel": return chatChannel(u, false);
            case "GET event/chatChannel/user": return chatMember(r.one("sid"), r.one("identity"));
            case "GET event/testAlert": return testAlert(u);
            case "GET standin/{id}": return "lastAlert".equals(id) ? ok("alert", lastAlert(u)) : null;
            case "POST event/location": return location(u, r);
            case "POST event/deviceState":
                u.deviceState = entry(r, "received_at", now());
                return ok();
            case "POST event/checkin/create":
                if (empty(r.one("latitude")) || empty(r.one("longitude"))) return fail("Location is required");
                return record(u, "checkin", r);
            case "POST event/journey/start": return startJourney(u, r);
            case "GET event/journey/end": return endJourney(u, "ended");
            case "GET event/journey/cancel": return endJourney(u, "cancelled");
            case "POST event/meeting/create": return createMeeting(u, r);
            case "POST event/meeting/update": return updateMeeting(u, r);
            case "GET event/meeting": return ok("meeting", u.meeting);
            case "GET event/meeting/cancel":
                if (u.meeting == null) return fail("No meeting in progress");
                u.meeting = null;
                return ok();
            case "POST user_document": return report(u, r);
            case "POST file_upload/event/evidence": return evidence(u, r, r.files.containsKey("uploadedfile") ? "uploadedfile" : "file");
            case "POST file_upload/user/avatar": return avatar(u, r);
            case "GET standin_records": return ok("records", u.records, "locations", u.locations, "avatar", u.avatar);
            default:
                if (method.equals("POST") && path.startsWith("documentUpload&")) {
                    r.parseUrlEncoded(path.substring("documentUpload&".length()));
                    return evidence(u, r, "image");
                }
                return null;
        }
    }

    private Object unauthorized(String m, Request r) {
        switch (m.replaceFirst(" user/\\d+/", " user/{id}/")) {
            case "GET app_settings": {
                String arc = r.one("arc_id");
                return ok("data", settingsFor(empty(arc) ? -1 : Integer.parseInt(arc)));
            }
            case "POST email_taken": return ok("taken", byEmail(r.one("email")) != null);
            case "POST getCouponCode": return checkCode(r.one("code"));
            case "POST mobileNumber/sendVerificationSms": {
                if (digits(r.one("mobile_number")).length() < 6) return fail("Invalid mobile number");
                int id = nextId++;
                String code = String.format("%05d", RANDOM.nextInt(100000)); // the app takes a five-character code
                smsCodes.put(id, new String[]{code, digits(r.one("mobile_number"))});
                log("SMS to +" + digits(r.one("mobile_number")) + ": verification code " + code);
                return ok("verificationId", id);
            }
            case "POST mobileNumber/verifyByCode": {
                String id = r.one("verification_id");
                String[] want = id == null || !id.matches("\\d+") ? null : smsCodes.get(Integer.parseInt(id));
                if (want == null || !want[0].equals(r.one("verification_code"))) return fail("Invalid verification code");
                return ok(); // the code stays valid until the number's registration
            }
            case "POST user_register": return register(r);
            case "POST user/{id}/profile_update": return registrationProfile(userFromPath(m), r);
            case "POST user/{id}/userRegisterPaymentStripe": return payment(userFromPath(m), r);
            case "POST user/{id}/userRegisterAddInviteUsers": return inviteUsers(userFromPath(m), r);
            case "POST credentials_forgotten": return forgotten(r.one("type"), r.one("identifier"));
            case "POST reset_password": return forgotten("2", r.one("email"));
            default: return null;
        }
    }

    private User userFromPath(String m) {
        int id = Integer.parseInt(m.replaceAll(".*user/(\\d+)/.*", "$1"));
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    // ------------------------------------------------------------------ login, settings, profile

    private Object auth(Request r) {
        User user = null;
        String username = r.one("username"), password = r.one("password");
        String mobile = digits(r.one("mobile_number")), pin = r.one("pin");
        if (username != null && password != null) {
            User u = byEmail(username);
            if (u != null && password.equals(u.password)) user = u;
        } else if (!mobile.isEmpty() && pin != null) {
            for (User u : users) {
                if (pin.equals(u.pin) && samePhone(u, mobile)) user = u;
            }
        }
        if (user == null) return fail("Invalid login");
        if (user.startDateTime != null && parse(user.startDateTime).after(new Date())) {
            Map<String, Object> a = fail("Your subscription starts on " + user.startDateTime + " UTC");
            a.put("subscriptionStartDateTime", user.startDateTime);
            return a;
        }
        String token = hex(16);
        tokens.put(token, user);
        log("login of user " + user.id + " (" + (username != null ? username : "+" + mobile) + ")");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", user.id);
        d.put("firstname", user.firstname);
        d.put("lastname", user.lastname);
        d.put("email", user.email);
        d.put("username", user.email);
        d.put("mobile_number", "+" + user.countryCode + user.mobile);
        d.put("pin", user.pin);
        d.put("dob", user.dob);
        d.put("created_at", user.createdAt);
        d.put("avatar", user.avatar);
        d.put("prompt_password_update", user.promptPasswordUpdate);
        d.put("skip_payment", user.skipPayment);
        d.put("subscription_active_until", user.activeUntil);
        d.put("footprint_zones", zones.get("footprint_zones"));
        return ok("authToken", token, "data", d);
    }

    /** The settings document, with the organisation's (arc's) own values over the defaults. */
    private JsonObject settingsFor(int arcId) {
        JsonObject s = settings.getAsJsonObject("data").deepCopy();
        JsonObject arcs = settings.getAsJsonObject("arcs");
        if (arcs != null && arcs.has(String.valueOf(arcId))) {
            arcs.getAsJsonObject(String.valueOf(arcId)).entrySet().forEach(e -> s.add(e.getKey(), e.getValue()));
        }
        return s;
    }

    /** The profile fields by their user/profile keys; registration sends some under other names. */
    private static final List<String> PROFILE_KEYS = List.of("gender", "hair_colour", "eye_colour", "build", "height",
            "vehicle_model", "vehicle_make", "vehicle_colour", "vehicle_registration", "medical_info");
    private static final Map<String, String> REGISTRATION_KEYS = Map.of("hairColor", "hair_colour",
            "eyeColor", "eye_colour", "vehicleModel", "vehicle_model", "vehicleMake", "vehicle_make",
            "vehicleColour", "vehicle_colour", "vehicleRegistrationPlate", "vehicle_registration",
            "medicalInfo", "medical_info", "data[medical_info]", "medical_info");
    /** gender travels as its place in the app's list (RegistrationSettings.getGender), or by name at registration */
    private static final List<String> GENDERS = List.of("not set", "male", "female");

    private static void setProfile(User u, String key, String value) {
        if (key.equals("gender") && value != null && !value.matches("\\d+")) {
            value = String.valueOf(Math.max(0, GENDERS.indexOf(value.toLowerCase(Locale.ROOT))));
        }
        u.profile.put(key, value);
    }

    private Object profile(User u) {
        Map<String, Object> a = ok("email", u.email, "mobile_country_code", "+" + u.countryCode,
                "mobile_number", "+" + u.countryCode + u.mobile, "additional_fields", u.additionalFields);
        for (String k : PROFILE_KEYS) a.put(k, k.equals("gender") && u.profile.get(k) != null
                ? Integer.valueOf(u.profile.get(k)) : u.profile.get(k));
        return a;
    }

    private Object updateProfile(User u, Request r) {
        String email = r.one("email");
        if (email != null) {
            User other = byEmail(email);
            if (other != null && other != u) return fail("This email is already taken");
            if (!email.contains("@")) return fail("Invalid email");
            u.email = email;
        }
        if (r.one("mobile_number") != null) u.mobile = digits(r.one("mobile_number"));
        if (r.one("mobile_country_code") != null) u.countryCode = digits(r.one("mobile_country_code"));
        if (!empty(r.one("password"))) {
            u.password = r.one("password");
            u.promptPasswordUpdate = 0;
        }
        if (r.one("pin") != null) {
            if (!r.one("pin").matches("\\d{4}")) return fail("The PIN must be 4 digits");
            u.pin = r.one("pin");
        }
        for (String k : PROFILE_KEYS) if (r.form.containsKey(k)) setProfile(u, k, r.one(k));
        r.form.forEach((k, v) -> {
            if (k.startsWith("additional_fields[")) u.additionalFields.put(k.substring(18, k.length() - 1), v.get(0));
        });
        return ok();
    }

    private Object updateMobile(User u, Request r) {
        String cc = digits(r.one("mobile_country_code")), number = digits(r.one("mobile_number"));
        if (cc.isEmpty() || number.length() <= cc.length() || !number.startsWith(cc)) return fail("Invalid mobile number");
        u.countryCode = cc;
        u.mobile = number.substring(cc.length());
        return ok();
    }

    private Object forgotten(String type, String identifier) {
        User u = identifier == null ? null : identifier.contains("@") ? byEmail(identifier) : null;
        if (u == null && identifier != null) {
            for (User c : users) if (samePhone(c, digits(identifier))) u = c;
        }
        if (u == null) return fail("No account was found for " + identifier);
        String what = "1".equals(type) ? "email reminder" : "3".equals(type) ? "PIN reset" : "password reset";
        log("would send a " + what + " to user " + u.id + " (" + u.email + ")");
        return ok();
    }

    // ------------------------------------------------------------------ registration and payment

    private Object checkCode(String code) {
        for (JsonElement e : codes.getAsJsonArray("access_codes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(code)) {
                return ok("valid", true, "arcId", c.get("arcId").getAsInt(), "arcCompanyName", str(c, "arcCompanyName"));
            }
        }
        for (JsonElement e : codes.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(code)) {
                Map<String, Object> coupon = new LinkedHashMap<>();
                coupon.put("discount_type", c.get("discount_type").getAsInt());
                coupon.put("discount_amount", c.get("discount_amount").getAsInt());
                return ok("valid", true, "couponCode", coupon);
            }
        }
        return ok("valid", false);
    }

    private JsonObject accessCode(String code) {
        if (code == null) return null;
        for (JsonElement e : codes.getAsJsonArray("access_codes")) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return e.getAsJsonObject();
        }
        return null;
    }

    private Object register(Request r) {
        String email = r.one("data[email]");
        if (empty(email) || !email.contains("@")) return fail("A valid email is required");
        if (byEmail(email) != null) return fail("This email is already taken");
        JsonObject code = accessCode(r.one("data[coupon_code]"));
        if (restricted(email, code == null ? -1 : code.get("arcId").getAsInt())) return fail("This email domain is not allowed");
        if (!"true".equals(r.one("data[agree_to_terms]"))) return fail("The terms must be accepted");
        if (!md5(settings.get("profile_hash_salt").getAsString() + email).equals(r.one("data[hash]"))) return fail("Invalid request");
        String password = r.one("data[password]");
        if (password != null && !password.equals(r.one("data[password2]"))) return fail("The passwords do not match");
        String pin = r.one("data[pin]");
        if (pin == null || !pin.matches("\\d{4}")) return fail("The PIN must be 4 digits");
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.password = password;
        u.pin = pin;
        u.firstname = r.one("data[firstname]");
        u.lastname = r.one("data[lastname]");
        u.countryCode = digits(r.one("data[mobile_country_code]"));
        u.mobile = digits(r.one("data[mobile_number]")).replaceFirst("^0", "");
        // a registration that asks no date of birth leaves it empty (the app's login reads it as a date that doesn't parse)
        u.dob = r.one("data[dob][0]") == null ? "" : r.one("data[dob][0]") + "-" + r.one("data[dob][1]") + "-" + r.one("data[dob][2]");
        u.createdAt = now();
        u.hash = hex(16);
        if (code != null) {
            // an organisation's access code: the organisation holds the subscription
            u.arcId = code.get("arcId").getAsInt();
            u.skipPayment = 1;
            u.activeUntil = str(code, "subscription_active_until");
        } else {
            JsonObject s = settingsFor(-1);
            u.skipPayment = s.get("enable_user_payments").getAsBoolean() ? 0 : 1;
            // nothing paid: a subscription of trial_days from now
            u.activeUntil = format(addDays(new Date(), settings.get("trial_days").getAsInt()));
        }
        Map<String, Object> group = group(u, "Emergency Contacts", 1);
        group.put("is_default", 1);
        String name = r.one("data[emergency_contacts][0][name]");
        if (!empty(name)) {
            Map<String, List<String>> f = new LinkedHashMap<>();
            f.put("name", List.of(name));
            f.put("mobile", List.of(String.valueOf(r.one("data[emergency_contacts][0][mobile_number]"))));
            f.put("mobile_country_code", List.of(String.valueOf(r.one("data[emergency_contacts][0][mobile_country_code]"))));
            f.put("groups", List.of((String) group.get("id")));
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("id", String.valueOf(nextId++));
            fillContact(contact, f);
            u.contacts.add(contact);
        }
        users.add(u);
        smsCodes.values().removeIf(v -> v[1].equals(u.countryCode + u.mobile)); // the number's verifications are used up
        log("registered user " + u.id + " (" + email + ")");
        return ok("id", u.id, "skipPayment", u.skipPayment, "updateUserProfileHash", u.hash);
    }

    /** registration_restricted_domains, when not empty, names the domains allowed to register. */
    private boolean restricted(String email, int arcId) {
        JsonElement list = settingsFor(arcId).get("registration_restricted_domains");
        if (list == null || list.getAsJsonArray().size() == 0) return false;
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        for (JsonElement d : list.getAsJsonArray()) if (d.getAsString().equalsIgnoreCase(domain)) return false;
        return true;
    }

    /** The unauthorized user/{id}/ calls carry the hash the last answer gave; each answer gives a new one. */
    private boolean hashOk(User u, Request r) {
        return u != null && u.hash != null && u.hash.equals(r.one("data[hash]"));
    }

    private Object registrationProfile(User u, Request r) {
        if (!hashOk(u, r)) return fail("Invalid request");
        r.form.forEach((k, v) -> {
            String key = REGISTRATION_KEYS.getOrDefault(k, k);
            if (PROFILE_KEYS.contains(key)) setProfile(u, key, v.get(0));
        });
        u.hash = hex(16);
        return ok("id", u.id, "skipPayment", u.skipPayment, "updateUserProfileHash", u.hash);
    }

    private Object payment(User u, Request r) {
        if (u == null) return fail("User not found");
        String planId = r.one("payment_plan_id"), currency = r.one("subscription_currency_code");
        int period = Integer.parseInt(String.valueOf(r.one("subscription_period")));
        JsonObject plan = null, attrs = null;
        for (JsonElement e : settingsFor(u.arcId).getAsJsonArray("paymentPlans")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(planId)) plan = e.getAsJsonObject();
        }
        if (plan != null && plan.getAsJsonObject("attributes").has(currency)) {
            for (JsonElement a : plan.getAsJsonObject("attributes").getAsJsonArray(currency)) {
                if (a.getAsJsonObject().get("period").getAsInt() == period) attrs = a.getAsJsonObject();
            }
        }
        if (attrs == null) return fail("Unknown payment plan");
        double price = attrs.get("price").getAsDouble(), toPay = price;
        for (JsonElement e : codes.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("code").getAsString().equalsIgnoreCase(String.valueOf(r.one("coupon_code")))) {
                int amount = c.get("discount_amount").getAsInt();
                toPay = Math.max(0, c.get("discount_type").getAsInt() == 1 ? price * (100 - amount) / 100 : price - amount / 100.0);
            }
        }
        if (toPay > 0) {
            // no card processor here: a priced plan is never paid
            log("payment refused for user " + u.id + ": " + currency + " " + toPay + " (card " + r.one("card_token_id") + ")");
            return fail("Your card was declined");
        }
        Date from = r.one("startDateTime") != null ? parse(r.one("startDateTime")) : new Date();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(from);
        switch (period) {
            case 1: c.add(Calendar.MONTH, 1); break;
            case 2: c.add(Calendar.MONTH, 3); break;
            case 3: c.add(Calendar.YEAR, 1); break;
            case 4: c.add(Calendar.DATE, 1); break;
            case 5: c.add(Calendar.DATE, 7); break;
            default: c.add(Calendar.DATE, 14);
        }
        u.activeUntil = format(c.getTime());
        if (r.one("startDateTime") != null) u.startDateTime = r.one("startDateTime");
        u.skipPayment = 1;
        Map<String, Object> order = new LinkedHashMap<>();
        int orderId = nextId++;
        order.put("id", orderId);
        order.put("originalPrice", price);
        order.put("paymentPlanName", str(plan, "name"));
        order.put("paymentPlanType", Integer.parseInt(String.valueOf(r.one("oneTimePayment"))));
        order.put("subscriptionActiveFrom", format(from));
        order.put("subscriptionActiveUntil", u.activeUntil);
        order.put("createdAt", now());
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("period", period);
        product.put("countUsers", Integer.parseInt(String.valueOf(r.one("subscription_count_users"))));
        order.put("productAttributes", product);
        u.orders.add(0, order);
        if (u.hash != null) u.hash = hex(16);
        return ok("paymentId", orderId, "updateUserProfileHash", u.hash);
    }

    private Object inviteUsers(User u, Request r) {
        if (u == null) return fail("User not found");
        List<String> emails = r.form.getOrDefault("users[0][email]", List.of());
        for (int i = 0; i < emails.size(); i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[] {"firstname", "lastname", "email", "mobile_country_id", "mobile_number"}) {
                List<String> v = r.form.get("users[0][" + k + "]");
                m.put(k, v != null && v.size() > i ? v.get(i) : null);
            }
            u.members.add(m);
            log("invitation to " + m.get("email") + " from user " + u.id);
        }
        return ok();
    }

    // ------------------------------------------------------------------ contacts, groups, places

    private Map<String, Object> group(User u, String name, int active) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", String.valueOf(nextId++));
        g.put("name", name);
        g.put("active", active);
        g.put("is_default", 0);
        g.put("created", now());
        u.groups.add(g);
        return g;
    }

    private Object createGroup(User u, Request r) {
        if (empty(r.one("name"))) return fail("The group needs a name");
        String active = r.one("is_active") != null ? r.one("is_active") : r.one("active");
        return ok("id", group(u, r.one("name"), "0".equals(active) ? 0 : 1).get("id"));
    }

    private Object updateGroup(User u, String id, Request r) {
        Map<String, Object> g = find(u.groups, id);
        if (g == null) return fail("Group not found");
        if (r.one("name") != null) {
            if (r.one("name").isEmpty()) return fail("The group needs a name");
            g.put("name", r.one("name"));
        }
        String active = r.one("is_active") != null ? r.one("is_active") : r.one("active");
        if (active != null) g.put("active", "0".equals(active) ? 0 : 1);
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Object deleteGroup(User u, String id) {
        Map<String, Object> g = find(u.groups, id);
        if (g == null) return fail("Group not found");
        if (Integer.valueOf(1).equals(g.get("is_default"))) return fail("The default group cannot be deleted");
        u.groups.remove(g);
        for (Map<String, Object> c : u.contacts) ((List<String>) c.get("groups")).remove(id);
        return ok();
    }

    private Object saveContact(User u, String id, Request r) {
        Map<String, Object> c = id == null ? new LinkedHashMap<>() : find(u.contacts, id);
        if (c == null) return fail("Contact not found");
        if (empty(r.one("name")) || r.one("name").trim().isEmpty()) return fail("The contact needs a name");
        String mobile = r.one("mobile") != null ? r.one("mobile") : r.one("mobile_number");
        if (digits(mobile).length() < 6) return fail("The contact needs a mobile number");
        Map<String, List<String>> f = new LinkedHashMap<>(r.form);
        f.put("groups", r.all("groups"));
        for (String g : f.get("groups")) if (find(u.groups, g) == null) return fail("Group " + g + " not found");
        if (id == null) {
            c.put("id", String.valueOf(nextId++));
            u.contacts.add(c);
        }
        fillContact(c, f);
        return ok();
    }

    /** Stores the phone with its country code ("+44" and "7700900999" give "+447700900999"). */
    private static void fillContact(Map<String, Object> c, Map<String, List<String>> f) {
        String cc = "+" + digits(first(f, "mobile_country_code"));
        String mobile = first(f, "mobile") != null ? first(f, "mobile") : first(f, "mobile_number");
        c.put("name", first(f, "name").trim());
        c.put("email", first(f, "email") == null ? "" : first(f, "email"));
        c.put("phone", mobile.trim().startsWith("+") ? "+" + digits(mobile) : cc + digits(mobile).replaceFirst("^0", ""));
        c.put("mobile_country_code", cc);
        c.put("groups", new ArrayList<>(f.getOrDefault("groups", List.of())));
        if (first(f, "avatar") != null) c.put("avatar", first(f, "avatar"));
    }

    private Object savePlace(User u, String id, Request r) {
        Map<String, Object> p = id == null ? new LinkedHashMap<>() : find(u.places, id);
        if (p == null) return fail("Place not found");
        if (id == null && (empty(r.one("latitude")) || empty(r.one("longitude")))) return fail("The place needs a location");
        if (r.one("name") != null) p.put("name", r.one("name"));
        if (r.one("address") != null) p.put("address", r.one("address"));
        if (r.one("latitude") != null) p.put("lat", String.valueOf(Double.parseDouble(r.one("latitude"))));
        if (r.one("longitude") != null) p.put("lng", String.valueOf(Double.parseDouble(r.one("longitude"))));
        if (id == null) {
            p.put("id", String.valueOf(nextId++));
            u.places.add(p);
        }
        return ok();
    }

    // ------------------------------------------------------------------ alerts, tracking, journey, meeting

    private Object event(User u, Request r) {
        String type = r.one("event_type_id"), trigger = r.one("type_trigger");
        if (type == null || !type.matches("-?\\d+")) return fail("Unknown event type");
        u.events.add(entry(r, "received_at", now()));
        if (type.equals("2") || type.equals("3")) {
            if (u.alert == null) {
                u.alert = entry(r, "opened_at", now());
                u.alert.put("evidence", new ArrayList<String>());
                notifyContacts(u, "alert raised (trigger " + trigger + ")");
            }
            u.alert.put("event_type_id", type);
            // duress: the app shows the alert as cancelled, the response centre keeps it open
            if (type.equals("3")) u.alert.put("duress", true);
        }
        return ok();
    }

    private Object closeAlert(User u) {
        if (u.alert == null) return fail("No alert in progress");
        if (Boolean.TRUE.equals(u.alert.get("duress"))) {
            log("user " + u.id + ": close of a duress alert ignored, it stays open");
            return ok();
        }
        u.alert.put("closed_at", now());
        u.events.add(u.alert);
        if (!Boolean.TRUE.equals(u.alert.get("test"))) notifyContacts(u, "alert closed: the user is safe");
        u.alert = null;
        return ok();
    }

    /**
     * The user's chat channel with the response centre (POST opens a new one, GET answers the open
     * one, opening it if there is none) and an access token naming the user (identity = email).
     */
    private Object chatChannel(User u, boolean create) {
        if (create || u.chatSid == null) u.chatSid = "CH" + hex(16);
        if (create) return ok();
        String claims = GSON.toJson(Map.of("sub", u.email, "grants", Map.of("identity", u.email)));
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + "." + hex(16);
        return ok("token", token, "sid", u.chatSid);
    }

    /** Name and avatar of a member (by identity) of the chat channel sid. */
    private Object chatMember(String sid, String identity) {
        User m = byEmail(identity);
        if (m == null || sid == null || !sid.equals(m.chatSid)) return fail("No such member of the channel");
        return ok("firstname", m.firstname, "lastname", m.lastname, "avatar", m.avatar);
    }

    private Object testAlert(User u) {
        if (u.alert != null) return fail("An alert is already in progress");
        u.alert = new LinkedHashMap<>();
        u.alert.put("test", true);
        u.alert.put("opened_at", now());
        u.alert.put("evidence", new ArrayList<String>());
        log("user " + u.id + ": test alert (no one is notified)");
        return ok();
    }

    /** For tests (GET standin/lastAlert): the open alert, else the last closed one. */
    private Map<String, Object> lastAlert(User u) {
        Map<String, Object> alert = u.alert;
        for (int i = u.events.size() - 1; alert == null && i >= 0; i--) {
            if (u.events.get(i).containsKey("opened_at")) alert = u.events.get(i);
        }
        return alert;
    }

    @SuppressWarnings("unchecked")
    private void notifyContacts(User u, String what) {
        for (Map<String, Object> c : u.contacts) {
            for (String g : (List<String>) c.get("groups")) {
                Map<String, Object> group = find(u.groups, g);
                if (group != null && Integer.valueOf(1).equals(group.get("active"))) {
                    log("to " + c.get("name") + " " + c.get("phone") + ": " + u.firstname + " " + u.lastname + " - " + what);
                    break;
                }
            }
        }
    }

    private Object location(User u, Request r) {
        try {
            Double.parseDouble(r.one("latitude"));
            Double.parseDouble(r.one("longitude"));
        } catch (RuntimeException e) {
            return fail("Invalid location");
        }
        u.locations.add(entry(r, "received_at", now()));
        return ok();
    }

    private Object startJourney(User u, Request r) {
        if (u.journey != null) return fail("A journey is already in progress");
        u.journey = entry(r, "started_at", now());
        int id = nextId++;
        u.journey.put("id", id);
        return ok("journeyId", id);
    }

    private Object endJourney(User u, String how) {
        if (u.journey == null) return fail("No journey in progress");
        u.journey.put("status", how);
        u.journey.put("finished_at", now());
        u.records.add(u.journey);
        u.journey = null;
        return ok();
    }

    private Object createMeeting(User u, Request r) {
        String timer = r.one("timer");
        if (timer == null || !timer.matches("\\d+") || Long.parseLong(timer) <= 0) return fail("Invalid timer");
        u.meeting = entry(r, "created_at", now());
        int id = nextId++;
        u.meeting.put("id", id);
        u.meeting.put("deadline", System.currentTimeMillis() + Long.parseLong(timer) * 1000);
        return ok("meetingId", id);
    }

    private Object updateMeeting(User u, Request r) {
        String timer = r.one("timer");
        if (u.meeting == null) return fail("No meeting in progress");
        if (timer == null || !timer.matches("\\d+")) return fail("Invalid timer");
        u.meeting.put("deadline", (Long) u.meeting.get("deadline") + Long.parseLong(timer) * 1000);
        return ok();
    }

    // ------------------------------------------------------------------ records and uploads

    private Object record(User u, String kind, Request r) {
        Map<String, Object> e = entry(r, "kind", kind);
        e.put("received_at", now());
        u.records.add(e);
        return ok();
    }

    private Object report(User u, Request r) {
        Map<String, Object> e = entry(r, "kind", "report");
        List<String> stored = new ArrayList<>();
        r.files.forEach((name, bytes) -> stored.add(store(u, "report", bytes)));
        e.put("files", stored);
        u.records.add(e);
        return ok();
    }

    @SuppressWarnings("unchecked")
    private Object evidence(User u, Request r, String part) {
        byte[] b = r.files.get(part);
        if (b == null) return fail("No file uploaded");
        String path = store(u, "evidence", b);
        Map<String, Object> alert = u.alert;
        for (int i = u.events.size() - 1; alert == null && i >= 0; i--) {
            if (u.events.get(i).containsKey("opened_at")) alert = u.events.get(i);
        }
        if (alert == null) return fail("No alert to attach the evidence to");
        ((List<String>) alert.get("evidence")).add(path);
        return ok();
    }

    private Object avatar(User u, Request r) {
        byte[] b = r.files.get("file");
        if (b == null || b.length == 0) return fail("No file uploaded");
        u.avatar = "https://" + r.host + store(u, "avatar", b);
        return ok("url", u.avatar);
    }

    private String store(User u, String kind, byte[] b) {
        String path = "/api/files/" + kind + "/" + u.id + "-" + (nextId++) + ".jpg";
        files.put(path, b);
        log("stored " + b.length + " bytes at " + path);
        return path;
    }

    // ------------------------------------------------------------------ Google Places text search

    private Object textSearch(String query) {
        Map<String, Object> a = new LinkedHashMap<>();
        if (empty(query)) {
            a.put("status", "INVALID_REQUEST");
            a.put("results", new ArrayList<>());
            return a;
        }
        List<Object> results = new ArrayList<>();
        // Google ranks its results by relevance. This stub keeps, in file order, only the places
        // whose name and formatted_address together contain each lower-cased word of the query as
        // a substring. For example, "main st" matches "Main Street" because "st" is inside
        // "street", but "cafe" does not match "Café".
        String[] words = query.toLowerCase(Locale.ROOT).split("[\\s,]+");
        for (JsonElement e : googlePlaces) {
            JsonObject p = e.getAsJsonObject();
            String text = (str(p, "name") + " " + str(p, "formatted_address")).toLowerCase(Locale.ROOT);
            if (Arrays.stream(words).allMatch(text::contains)) results.add(p);
        }
        // Google returns at most 20 results a page, with a next_page_token for more, and includes
        // html_attributions. This stub puts every match in one answer that holds only status and
        // results.
        a.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        a.put("results", results);
        return a;
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("success", true);
        a.put("error", new String[0]);
        for (int i = 0; i < kv.length; i += 2) a.put((String) kv[i], kv[i + 1]);
        return a;
    }

    private static Map<String, Object> fail(String error) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("success", false);
        a.put("error", new String[] {error});
        a.put("message", error);
        return a;
    }

    private static Map<String, Object> entry(Request r, String k, Object v) {
        Map<String, Object> e = new LinkedHashMap<>();
        r.form.forEach((key, val) -> e.put(key, val.size() == 1 ? val.get(0) : val));
        e.put(k, v);
        return e;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String id) {
        return list.stream().filter(m -> m.get("id").equals(id)).findFirst().orElse(null);
    }

    private User byEmail(String email) {
        return email == null ? null : users.stream().filter(u -> email.equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    /** The app sends country code and number run together; a leading 0 of the number is a trunk prefix. */
    private static boolean samePhone(User u, String d) {
        return d.equals(u.countryCode + u.mobile) || d.equals(u.countryCode + "0" + u.mobile);
    }

    private static String first(Map<String, List<String>> f, String k) {
        List<String> v = f.get(k);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The app's hash form: MD5 hex with each byte unpadded (RegistrationUserData.convertToMD5). */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return utc().format(d);
    }

    private static Date parse(String s) {
        try {
            return utc().parse(s);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("date " + s);
        }
    }

    private static Date addDays(Date d, int days) {
        return new Date(d.getTime() + days * 86400000L);
    }
}
