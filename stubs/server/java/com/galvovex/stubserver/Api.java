// Stand-in for the app's backend, which can't be had: the routes the app calls, each answer computed from the store.
package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galvovex.stubserver.StubServer.Fail;
import com.galvovex.stubserver.StubServer.Req;
import com.galvovex.stubserver.StubServer.Router;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.galvovex.stubserver.StubServer.arr;
import static com.galvovex.stubserver.StubServer.copy;
import static com.galvovex.stubserver.StubServer.list;
import static com.galvovex.stubserver.StubServer.num;
import static com.galvovex.stubserver.StubServer.obj;
import static com.galvovex.stubserver.StubServer.str;
import static com.galvovex.stubserver.Store.array;

class Api {

    interface Auth {
        void check(Req r);
    }

    static final String NOT_FOUND = "Resource not found";
    private static final String[] PROFILE_FIELDS = {"first_name", "last_name", "sex", "date_of_birth", "height", "weight",
            "blood_type", "marital_status", "id_type", "id_number", "notes", "job", "patient_clinic_id", "avatar",
            "insurance_info", "insurance_number"};
    private static final String[] MED_FIELDS = {"name", "dosage", "dosage_unit", "frequency", "duration", "duration_unit",
            "ongoing", "notes", "drug_id", "theDates"};
    private static final String[] RECORD_FIELDS = {"type", "subtype", "date", "location", "notes", "doctor_name",
            "direct_scan", "result", "event_id", "event_type", "extraction_status"};
    private static final String[] IMMUNIZATION_GROUPS = {"bcg", "campak", "dtp", "hepatitis_a", "hepatitis_b", "hib",
            "mmr", "pcv", "polio", "rotavirus", "tifoid", "varisela", "hpv"};
    /** Sync route name → collection, in the keys of the sync status request and answer. */
    private static final Map<String, String> SYNCED = Map.of("records", "records", "events", "events",
            "statistics", "statistics", "medications", "medications", "medical_history", "medical_history",
            "allergies", "allergies", "vaccines", "vaccines", "chart_info", "chart_info", "delayed_responses", "threads");

    private static final Random RANDOM = new Random();
    final Router router = new Router();
    private final Store st;

    Api(Store st) {
        this.st = st;
        router.auth = this::authenticate;
        Router o = router;

        o.open("POST", "/check-version", r -> obj("status",
                num(r.json(), "version_code") < num(st.app, "min_version_code") ? "1" : "0"));
        o.open("POST", "/sessions", this::login);
        o.open("POST", "/sessions/access_code", this::loginAccessCode);
        o.open("POST", "/accounts", this::signup);
        o.open("GET", "/accounts", this::checkAccount);
        o.on("PUT", "/accounts", this::changePassword);
        o.on("DELETE", "/sessions", r -> {
            st.sessions.remove(r.header("X-GalvoVex-Token"));
            return obj("message", "Signed out", "data", List.of(), "failures", List.of());
        });
        o.on("POST", "/access_codes", this::createAccessCode);
        o.on("PUT", "/active_location", this::activeLocation);

        o.on("POST", "/profiles", r -> {
            if (blank(str(r.form(st), "first_name"))) throw new Fail(422, "First name can't be blank");
            return newProfile(r.account, r.form(st));
        });
        o.on("PUT", "/profiles/{}", r -> st.touch(fillProfile(ownProfile(r, r.pi(0)), r.form(st)), "updated"));

        o.on("POST", "/patient/synchronize/status", this::syncStatus);
        for (String name : SYNCED.keySet()) o.on("POST", "/patient/synchronize/" + name, r -> syncPage(r, name));

        o.on("POST", "/records", r -> saveRecord(r, new JsonObject(), r.json()));
        o.on("PUT", "/records/{}", r -> saveRecord(r, own(r, "records", r.pi(0)), r.json()));
        o.on("GET", "/records/{}", r -> recordView(own(r, "records", r.pi(0))));
        o.on("POST", "/records/{}/attachments", this::attachments);
        o.on("POST", "/records/batch_delete", r -> batchDelete(r, "records"));
        o.on("POST", "/events/batch_delete", r -> batchDelete(r, "events"));
        for (String kind : new String[]{"records", "statistics", "events"})
            o.on("POST", "/" + kind + "/share", r -> share(r, kind));

        o.on("POST", "/events", r -> saveEvent(r, new JsonObject(), r.json()));
        o.on("PUT", "/events/{}", r -> r.version == 9 ? saveCalendar(r, own(r, "calendar", r.pi(0)), r.json())
                : saveEvent(r, own(r, "events", r.pi(0)), r.json()));
        o.on("GET", "/events/{}", r -> eventView(own(r, "events", r.pi(0))));
        o.on("DELETE", "/events/{}/{}", this::deleteCalendar);
        o.on("POST", "/reminders", r -> saveCalendar(r, new JsonObject(), r.json()));
        o.on("GET", "/reminders/by-date/{}/{}", r -> calendar(r, r.pi(0), date(r.p(1)), date(r.p(1))));
        o.on("GET", "/reminders/by-month/{}/{}/{}", r -> {
            LocalDate first = LocalDate.of(r.pi(1), r.pi(0), 1);
            return calendar(r, r.pi(2), first, first.plusMonths(1).minusDays(1));
        });
        o.on("PUT", "/reminders/update-interval", this::updateInterval);
        o.on("PUT", "/reminders/batch", this::scheduleReminders);
        o.on("GET", "/reminders/nearby-reminder-with-ads/{}", this::nearby);
        o.on("GET", "/programs", r -> obj("programs", array(st.live("programs"))));
        o.on("POST", "/programs/add-programs", this::addProgram);

        o.on("POST", "/medications", r -> saveMedication(r, new JsonObject(), r.json()));
        o.on("PUT", "/medications/{}", r -> saveMedication(r, own(r, "medications", r.pi(0)), r.json()));
        o.on("DELETE", "/medications/{}", r -> {
            st.touch(own(r, "medications", r.pi(0)), "deleted");
            return obj("message", "Resource deleted successfully");
        });
        o.on("POST", "/medications/batch_delete", r -> obj("medications", deleteOwned(r, "medications", list(r.json(), "ids"))));

        o.on("POST", "/profiles/{}/allergies", r -> saveAllergy(r, new JsonObject()));
        o.on("PUT", "/profiles/{}/allergies/{}", r -> saveAllergy(r, own(r, "allergies", r.pi(1))));
        o.on("DELETE", "/profiles/{}/allergies/{}", r -> st.touch(own(r, "allergies", r.pi(1)), "deleted"));
        o.on("POST", "/profiles/{}/allergies/batch_delete", r -> obj("allergies", deleteOwned(r, "allergies", list(r.json(), "ids"))));

        o.on("POST", "/statistics/batch", this::addStatistics);
        o.on("DELETE", "/statistics/{}", r -> {
            JsonObject s = own(r, "statistics", r.pi(0));
            st.live("statistics").filter(c -> String.valueOf(num(s, "id")).equals(str(c, "parent_id")))
                    .forEach(c -> st.touch(c, "deleted"));
            st.touch(s, "deleted");
            return obj("message", "Resource deleted successfully");
        });
        o.on("GET", "/profiles/{}/chart_info/top", this::topChartInfo);

        o.on("PUT", "/profiles/{}/vaccinations/{}", r -> {
            JsonObject v = own(r, "vaccines", r.pi(1));
            if (num(v, "profile_id") != r.pi(0)) throw new Fail(404, NOT_FOUND);
            String taken = str(r.json(), "date_taken");
            v.addProperty("date_taken", blank(taken) ? null : Store.normalize(taken));
            v.addProperty("status", blank(taken) ? "Open" : "Close");
            return vaccination(st.touch(v, "updated"));
        });
        o.on("GET", "/immunizations/{}", r -> {
            ownProfile(r, r.pi(0));
            JsonObject groups = new JsonObject();
            for (String g : IMMUNIZATION_GROUPS) {
                JsonArray items = new JsonArray();
                for (JsonElement e : list(st.immunizations, g)) items.add(immunization(r.pi(0), e.getAsJsonObject()));
                groups.add(g, items);
            }
            return obj("immunitazions", groups);
        });
        o.on("PUT", "/immunizations/{}/{}", this::putImmunization);

        o.on("PUT", "/profiles/{}/medical_histories/batch", this::medicalHistories);
        o.on("PUT", "/medical_history_requests/{}/answer", r -> {
            JsonObject q = own(r, "medical_history_requests", r.pi(0));
            q.addProperty("state", "answered");
            return st.touch(q, "updated");
        });

        o.on("POST", "/surgeries", r -> saveSurgery(r, new JsonObject(), "Surgery added"));
        o.on("PUT", "/surgeries/{}", r -> saveSurgery(r, own(r, "surgeries", r.pi(0)), "Surgery updated"));
        o.on("DELETE", "/surgeries/{}/{}", r -> {
            JsonObject s = own(r, st.get("surgeries", r.pi(0)) != null ? "surgeries" : "events", r.pi(0));
            return obj("success", true, "message", "Surgery deleted", "data", st.touch(s, "deleted"));
        });

        o.on("GET", "/partners/clinic/show-all-clinic/{}", r -> obj("status", 1, "clinic",
                partners(r, "clinics", "first_name", "last_name", "city", "specialist")));
        o.on("GET", "/partners/clinic/show-all-clinic/{}/{}", r -> {
            JsonObject c = st.get("clinics", r.pi(1));
            if (c == null) throw new Fail(404, NOT_FOUND);
            return obj("success", true, "clinic", List.of(partnerView(ownProfile(r, r.pi(0)), c)));
        });
        o.on("GET", "/doctors/{}/all", r -> partners(r, "doctors", "first_name", "last_name", "speciality", "location"));
        o.on("GET", "/organizations/{}", r -> partners(r, "organizations", "first_name", "last_name", "location"));
        o.on("POST", "/requests/send-request", this::connect);
        o.on("POST", "/health-book/share", r -> {
            JsonObject b = r.json();
            ownProfile(r, num(b, "profile_id"));
            partner(num(b, "clinic_id"));
            st.add("health_book_shares", copy(new JsonObject(), b, "profile_id", "category", "clinic_id"));
            return obj("success", true);
        });
        o.on("GET", "/articles", r -> array(st.live("articles")));

        o.on("GET", "/friends", this::people);
        o.on("GET", "/friends/list/{}", r -> array(friendsOf(ownProfile(r, r.pi(0))).stream()
                .map(f -> friendView(f, r.pi(0)))));
        o.on("GET", "/friends/pending-request/{}", r -> {
            int me = num(ownProfile(r, r.pi(0)), "id");
            return obj("friend_requests", array(st.live("friend_requests").filter(q -> num(q, "to") == me
                    && "pending".equals(str(q, "status"))).map(q -> friendView(st.get("profiles", num(q, "from")), me))));
        });
        o.on("POST", "/friends/send-friend-request", this::sendFriendRequest);
        o.on("POST", "/friends/accept-friend-request", this::acceptFriendRequest);
        o.open("POST", "/invitations/{}/{}", r -> {
            session(r, r.p(0));
            ownProfile(r, r.pi(1));
            String to = str(r.json(), "recipient_email");
            if (to == null || !to.contains("@")) throw new Fail(422, "Recipient email is invalid");
            st.add("invitations", obj("profile_id", r.pi(1), "recipient_email", to));
            return obj("message", "Invitation sent to " + to);
        });

        o.on("POST", "/delayed_responses", this::sendMessages);
        o.on("GET", "/delayed_responses/{}", this::threadMessages);

        o.on("GET", "/notifications", r -> obj("notifications", array(notifications(r)
                .sorted(Comparator.comparingInt((JsonObject n) -> num(n, "id")).reversed()))));
        o.on("GET", "/notifications/{}", r -> {
            JsonObject n = own(r, "notifications", r.pi(0));
            n.addProperty("read", true);
            return n;
        });
        o.on("DELETE", "/notifications/{}", r -> {
            st.touch(own(r, "notifications", r.pi(0)), "deleted");
            return obj("message", "Notification is dismissed");
        });
        o.on("PUT", "/confirmation/notify/{}/{}/{}", this::answerNotification);

        o.on("POST", "/{}/batch-create", this::wearableUpload);
        o.on("POST", "/safety-alerts", r -> {
            JsonObject b = r.json();
            ownProfile(r, num(b, "profile_id"));
            st.add("safety_alerts", copy(obj("profile_id", num(b, "profile_id")), b.getAsJsonObject("safety_alerts"),
                    "alert_msg", "latitude", "longitude", "severity"));
            return obj("success", true, "message", "Safety alert saved");
        });
        o.on("GET", "/safety-alerts/{}", r -> {
            JsonObject a = own(r, "safety_alerts", r.pi(0)), p = st.get("profiles", num(a, "profile_id"));
            JsonObject c = p.getAsJsonObject("contact");
            return copy(copy(obj("name", name(p), "address", str(c, "address"), "phone_number", str(c, "phone_number")),
                    p, "sex", "date_of_birth"), a, "id", "profile_id", "alert_msg", "latitude", "longitude", "severity", "created_at");
        });
        o.on("GET", "/wearable/{}", this::wearable);
        o.on("GET", "/wearable/{}/get-all-data", this::wearableHistory);
        o.on("GET", "/wearable/sleep_id/{}", r -> obj("sleep_id", readings(r, ownProfile(r, r.pi(0)), "sleeps", -1, Long.MAX_VALUE)
                .mapToInt(s -> num(s, "sleep_id")).max().orElse(0)));
        o.on("GET", "/steps-today", r -> {
            JsonObject p = ownProfile(r, StubServer.toInt(r.q("profile_id")));
            return obj("profile_id", String.valueOf(num(p, "id")), "steps", fmt(sum(todayReadings(r, p, "steps"))));
        });
        o.on("GET", "/last-sleep", r -> obj("end_time_sleep", readings(r, ownProfile(r, StubServer.toInt(r.q("profile_id"))),
                "sleeps", -1, Long.MAX_VALUE).map(s -> str(s, "end_time")).max(Comparator.comparingLong(Store::millis)).orElse(null)));

        o.open("GET", "/files/{}/{}", r -> {
            Store.FilePart f = st.files.get(r.pi(0));
            if (f == null) throw new Fail(404, NOT_FOUND);
            return f;
        });
        o.open("GET", "/tips/{}", r -> {
            JsonObject tip = st.get("articles", r.pi(0));
            if (tip == null) throw new Fail(404, NOT_FOUND);
            return new Store.FilePart("tip.html", "text/html; charset=UTF-8", ("<html><body><h1>" + str(tip, "title")
                    + "</h1><p>" + str(tip, "content") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        o.open("GET", "/shares/{}", r -> st.live("shares").filter(s -> r.p(0).equals(str(s, "key"))).findFirst()
                .orElseThrow(() -> new Fail(404, NOT_FOUND)));

        // Admin routes for tests: what a doctor, clinic or another party does on the real backend.
        o.open("POST", "/stub/notifications", r -> newNotification(r.json()));
        o.open("POST", "/stub/connections", r -> {
            JsonObject b = r.json();
            JsonObject c = connection(num(b, "profile_id"), num(b, "clinic_id"));
            if (c == null) c = st.add("connections", copy(new JsonObject(), b, "profile_id", "clinic_id"));
            c.addProperty("status", str(b, "status") == null ? "connected" : str(b, "status"));
            return st.touch(c, "updated");
        });
        o.open("POST", "/stub/messages", this::doctorReply);
        o.open("PUT", "/stub/app", r -> {
            r.json().entrySet().forEach(e -> st.app.add(e.getKey(), e.getValue()));
            return st.app;
        });
        o.open("GET", "/stub/{}", r -> arr(st.all(r.p(0))));
    }

    // ---- authentication and accounts ----

    private void authenticate(Req r) {
        session(r, r.header("X-GalvoVex-Token"));
    }

    private void session(Req r, String token) {
        JsonObject s = token == null ? null : st.sessions.get(token);
        if (s == null) throw new Fail(401, "Invalid authentication token");
        if (s.has("expired_at") && Store.millis(str(s, "expired_at")) < System.currentTimeMillis())
            throw new Fail(401, "Access code has expired");
        r.session = s;
        r.account = st.get("accounts", num(s, "account_id"));
    }

    private static String hash(String password) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String name(JsonObject o) {
        return Stream.of(str(o, "first_name"), str(o, "last_name")).filter(x -> !blank(x)).collect(Collectors.joining(" "));
    }

    private static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private JsonObject accountBy(String key, String value) {
        return value == null ? null : st.live("accounts").filter(a -> value.equalsIgnoreCase(str(a, key))).findFirst().orElse(null);
    }

    private Object login(Req r) throws Exception {
        JsonObject b = r.json();
        String id = str(b, "identifier");
        JsonObject a = accountBy("email", id);
        if (a == null) a = accountBy("username", id);
        if (a == null || str(b, "password") == null || !hash(str(b, "password")).equals(str(a, "password")))
            throw new Fail(401, "Invalid username/email or password");
        return loginResponse(a, copy(new JsonObject(), b, "device_type", "device_token", "device_model"));
    }

    private Object loginAccessCode(Req r) {
        String code = str(r.json(), "access_code");
        JsonObject c = st.live("access_codes").filter(x -> str(x, "access_code").equalsIgnoreCase(String.valueOf(code).trim()))
                .findFirst().orElseThrow(() -> new Fail(401, "Invalid access code"));
        if (Store.millis(str(c, "expired_at")) < System.currentTimeMillis()) throw new Fail(401, "Access code has expired");
        return loginResponse(st.get("accounts", num(c, "account_id")),
                copy(new JsonObject(), c, "access_code", "expired_at", "profile_id"));
    }

    private JsonObject loginResponse(JsonObject account, JsonObject session) {
        String token = UUID.randomUUID().toString().replace("-", "");
        session.addProperty("account_id", num(account, "id"));
        st.sessions.put(token, session);
        JsonObject out = copy(new JsonObject(), account, "id", "email", "username", "membership", "points", "location",
                "created_at", "updated_at");
        copy(out, session, "access_code", "expired_at");
        out.addProperty("token", token);
        out.add("profiles", array(profiles(session).stream()));
        return out;
    }

    private Object signup(Req r) throws Exception {
        JsonObject f = r.form(st);
        String email = str(f, "email"), username = str(f, "username"), pw = str(f, "password");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "Email is invalid");
        if (accountBy("email", email) != null) throw new Fail(422, "Email has already been taken");
        if (blank(username)) throw new Fail(422, "Username can't be blank");
        if (accountBy("username", username) != null) throw new Fail(422, "Username has already been taken");
        if (pw == null || pw.length() < 8) throw new Fail(422, "Password is too short (minimum is 8 characters)");
        if (!pw.equals(str(f, "password_confirmation"))) throw new Fail(422, "Password confirmation doesn't match Password");
        JsonObject profile = f.has("profile") ? f.getAsJsonObject("profile") : new JsonObject();
        if (blank(str(profile, "first_name"))) throw new Fail(422, "First name can't be blank");
        copy(profile, f, "contact", "emergency_contact", "patient_clinic_id");
        JsonObject a = st.add("accounts", copy(obj("email", email.trim(), "username", username.trim(), "password", hash(pw),
                "membership", "0", "points", 0), f, "locale", "timezone", "signed_up_device"));
        newProfile(a, profile);
        return loginResponse(a, copy(new JsonObject(), f, "device_type", "device_token", "device_model"));
    }

    private Object checkAccount(Req r) {
        String email = r.q("email"), username = r.q("username");
        if (email == null && username == null) throw new Fail(422, "Email or username is required");
        if (email != null && accountBy("email", email) != null) return obj("message", "Email has already been taken");
        if (username != null && accountBy("username", username) != null) return obj("message", "Username has already been taken");
        throw new Fail(404, NOT_FOUND);
    }

    private Object changePassword(Req r) throws Exception {
        JsonObject b = r.json();
        String pw = str(b, "password");
        if (str(b, "current_password") == null || !hash(str(b, "current_password")).equals(str(r.account, "password")))
            throw new Fail(422, "Current password is invalid");
        if (pw == null || pw.length() < 8) throw new Fail(422, "Password is too short (minimum is 8 characters)");
        if (!pw.equals(str(b, "password_confirmation"))) throw new Fail(422, "Password confirmation doesn't match Password");
        r.account.addProperty("password", hash(pw));
        st.touch(r.account, "updated");
        return obj("message", "Password changed");
    }

    private Object createAccessCode(Req r) {
        JsonObject p = ownProfile(r, num(r.json(), "profile_id"));
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        Set<String> taken = st.live("access_codes").map(c -> str(c, "access_code")).collect(Collectors.toSet());
        StringBuilder code = new StringBuilder();
        while (code.length() < 8 || taken.contains(code.toString())) {
            if (code.length() == 8) code.setLength(0);
            code.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        long hours = num(st.app, "access_code_hours");
        return st.add("access_codes", obj("profile_id", num(p, "id"), "account_id", num(r.account, "id"), "access_code", code.toString(),
                "expired_at", Store.format(System.currentTimeMillis() + hours * 3600_000L, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
    }

    private Object activeLocation(Req r) {
        JsonObject b = r.json();
        ownProfile(r, num(b, "profile_id"));
        st.add("active_locations", copy(new JsonObject(), b, "profile_id", "latitude", "longitude", "gps_status"));
        if (!"0".equals(str(b, "gps_status")))
            r.account.add("location", obj("lat", str(b, "latitude"), "lng", str(b, "longitude"), "location_string", ""));
        return obj("success", true);
    }

    // ---- profiles ----

    /** The profiles a session may see: all of its account's, or the one of its access code. */
    private List<JsonObject> profiles(JsonObject session) {
        int only = num(session, "profile_id");
        return st.live("profiles").filter(p -> only > 0 ? num(p, "id") == only : num(p, "account_id") == num(session, "account_id"))
                .collect(Collectors.toList());
    }

    private Set<Integer> profileIds(Req r) {
        return profiles(r.session).stream().map(p -> num(p, "id")).collect(Collectors.toSet());
    }

    private JsonObject ownProfile(Req r, int id) {
        if (!profileIds(r).contains(id)) throw new Fail(404, NOT_FOUND);
        return st.get("profiles", id);
    }

    private JsonObject own(Req r, String col, int id) {
        JsonObject o = st.get(col, id);
        if (o == null || "deleted".equals(str(o, "resource_status")) || !profileIds(r).contains(num(o, "profile_id")))
            throw new Fail(404, NOT_FOUND);
        return o;
    }

    private JsonObject newProfile(JsonObject account, JsonObject form) {
        long count = st.live("profiles").filter(p -> num(p, "account_id") == num(account, "id")).count();
        JsonObject p = obj("account_id", num(account, "id"), "email", str(account, "email"), "order", String.valueOf(count),
                "bookmark_list", List.of());
        st.add("profiles", fillProfile(p, form));
        for (String g : IMMUNIZATION_GROUPS)
            for (JsonElement e : list(st.immunizations, g)) vaccine(num(p, "id"), num(e.getAsJsonObject(), "id"));
        return p;
    }

    private JsonObject fillProfile(JsonObject p, JsonObject form) {
        copy(p, form, PROFILE_FIELDS);
        for (String part : new String[]{"contact", "emergency_contact"}) {
            if (!form.has(part)) continue;
            JsonObject c = p.has(part) ? p.getAsJsonObject(part) : obj("id", st.nextId(part), "created_at", st.now());
            for (Map.Entry<String, JsonElement> e : form.getAsJsonObject(part).entrySet()) c.add(e.getKey(), e.getValue());
            c.addProperty("updated_at", st.now());
            p.add(part, c);
        }
        return p;
    }

    // ---- sync ----

    private Stream<JsonObject> synced(Req r, String col) {
        if (col.equals("chart_info")) return st.all(col).stream();
        Set<Integer> ids = profileIds(r);
        return st.all(col).stream().filter(o -> ids.contains(num(o, "profile_id")));
    }

    private static Stream<JsonObject> since(Stream<JsonObject> items, String lastSync) {
        long t = Store.millis(lastSync);
        return items.filter(o -> Store.millis(str(o, "updated_at")) > t);
    }

    private Object syncStatus(Req r) {
        JsonObject b = r.json(), available = new JsonObject();
        SYNCED.forEach((name, col) -> available.addProperty(name, since(synced(r, col), str(b, "last_sync_" + name)).count()));
        String v = str(b, "app_version"), status = "latest";
        if (compareVersions(v, str(st.app, "min_app_version")) < 0) status = "obsolete";
        else if (compareVersions(v, str(st.app, "latest_app_version")) < 0) status = "deprecated";
        return obj("available", available, "profiles", profiles(r.session), "version_status", status,
                "version_notice", "latest".equals(status) ? null : str(st.app, "version_notice"),
                "unread_notification", notifications(r).filter(n -> !n.get("read").getAsBoolean()).count());
    }

    private static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? StubServer.toInt(x[i]) : 0, i < y.length ? StubServer.toInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** One page of what the account stored after last_sync, oldest change first. */
    private Object syncPage(Req r, String name) {
        JsonObject b = r.json();
        int page = Math.max(1, num(b, "page")), per = num(b, "per_page") > 0 ? num(b, "per_page") : 40;
        List<JsonObject> items = since(synced(r, SYNCED.get(name)), str(b, "last_sync"))
                .sorted(Comparator.comparingLong((JsonObject o) -> Store.millis(str(o, "updated_at"))).thenComparingInt(o -> num(o, "id")))
                .collect(Collectors.toList());
        int total = Math.max(1, (items.size() + per - 1) / per);
        List<JsonObject> slice = items.subList(Math.min(items.size(), (page - 1) * per), Math.min(items.size(), page * per));
        Stream<JsonObject> out = slice.stream();
        if (name.equals("records")) out = out.map(this::recordView);
        if (name.equals("events")) out = out.map(this::eventView);
        if (name.equals("vaccines")) out = out.map(this::vaccination);
        return obj("collection", array(out), "current_page", page, "total_pages", total, "last_page", page >= total);
    }

    // ---- records, attachments, events ----

    private JsonObject doctorFor(JsonObject b, JsonObject into) {
        JsonObject d = st.get("doctors", num(b, "doctor_id") > 0 ? num(b, "doctor_id") : num(into, "doctor_id"));
        if (d == null) return null;
        into.addProperty("doctor_id", num(d, "id"));
        if (blank(str(into, "doctor_name"))) into.addProperty("doctor_name", name(d));
        return partnerView(st.get("profiles", num(into, "profile_id")), d);
    }

    private JsonObject saveRecord(Req r, JsonObject rec, JsonObject b) {
        boolean isNew = !rec.has("id");
        if (isNew) rec.addProperty("profile_id", num(ownProfile(r, num(b, "profile_id")), "id"));
        copy(rec, b, RECORD_FIELDS);
        JsonObject doctor = doctorFor(b, rec);
        if (doctor != null) rec.add("doctor", doctor);
        if (isNew) {
            rec.add("attachments", new JsonArray());
            st.add("records", rec);
        } else st.touch(rec, "updated");
        if (b.has("medication")) {
            Set<Integer> kept = new HashSet<>();
            for (JsonElement e : list(b, "medication")) {
                JsonObject m = e.getAsJsonObject(), old = st.get("medications", num(m, "id"));
                boolean mine = old != null && num(old, "medical_record_id") == num(rec, "id");
                JsonObject med = copy(mine ? old : obj("profile_id", num(rec, "profile_id"), "medical_record_id", num(rec, "id")), m, MED_FIELDS);
                if (mine) st.touch(med, "updated");
                else st.add("medications", med);
                kept.add(num(med, "id"));
            }
            st.live("medications").filter(m -> num(m, "medical_record_id") == num(rec, "id") && !kept.contains(num(m, "id")))
                    .collect(Collectors.toList()).forEach(m -> st.touch(m, "deleted"));
        }
        return recordView(rec);
    }

    private JsonObject recordView(JsonObject rec) {
        JsonObject v = rec.deepCopy();
        int id = num(rec, "id");
        v.add("medication", array(st.live("medications").filter(m -> num(m, "medical_record_id") == id)));
        v.add("chart_data", array(st.live("statistics").filter(s -> num(s, "medical_record_id") == id)));
        return v;
    }

    private Object attachments(Req r) {
        JsonObject rec = own(r, "records", r.pi(0));
        JsonArray all = rec.getAsJsonArray("attachments");
        for (JsonElement e : list(r.form(st), "attachments")) {
            JsonObject a = e.getAsJsonObject();
            String url = str(a, "file");
            if (url != null) {
                String type = st.files.get(StubServer.toInt(url.replaceAll(".*/files/(\\d+)/.*", "$1"))).type();
                String kind = type.startsWith("image") ? "image" : type.contains("pdf") ? "pdf" : type.startsWith("video") ? "video" : "file";
                all.add(st.touch(obj("id", st.nextId("attachments"), "medical_record_id", num(rec, "id"), "attachment_type", kind,
                        "file_url", url, "image_url", kind.equals("image") ? url : null, "thumbnail_url", kind.equals("image") ? url : null,
                        "created_at", st.now()), "new"));
            } else if ("1".equals(str(a, "_destroy"))) {
                for (JsonElement x : all)
                    if (num(x.getAsJsonObject(), "id") == num(a, "id")) st.touch(x.getAsJsonObject(), "deleted");
            }
        }
        st.touch(rec, "updated");
        return obj("attachments", all);
    }

    private Object batchDelete(Req r, String col) {
        JsonObject b = r.json();
        List<JsonObject> done = new ArrayList<>(), failed = new ArrayList<>();
        for (JsonElement e : list(b, "ids")) {
            JsonObject o = st.get(col, e.getAsInt());
            if (o != null && !"deleted".equals(str(o, "resource_status")) && profileIds(r).contains(num(o, "profile_id")))
                done.add(copy(new JsonObject(), st.touch(o, "deleted"), "id", "profile_id", "updated_at"));
            else failed.add(obj("id", e.getAsInt(), "profile_id", num(b, "profile_id")));
        }
        return obj("message", done.size() + " deleted", "data", done, "failures", failed);
    }

    private List<JsonObject> deleteOwned(Req r, String col, JsonArray ids) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : ids) out.add(st.touch(own(r, col, e.getAsInt()), "deleted"));
        return out;
    }

    private Object share(Req r, String col) {
        JsonObject b = r.json();
        if (b.has("profile_id")) ownProfile(r, num(b, "profile_id"));
        JsonArray items = new JsonArray();
        for (JsonElement e : list(b, "ids")) {
            JsonObject o = own(r, col, e.getAsInt());
            items.add(col.equals("records") ? recordView(o) : col.equals("events") ? eventView(o) : o);
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        st.add("shares", copy(obj("key", key, "kind", col, "items", items), b, "profile_id", "recipient", "provider_id"));
        return obj("url", r.root + "/shares/" + key);
    }

    private Object saveEvent(Req r, JsonObject ev, JsonObject b) {
        boolean isNew = !ev.has("id");
        if (isNew) ev.addProperty("profile_id", num(ownProfile(r, num(b, "profile_id")), "id"));
        copy(ev, b, "title", "date", "description", "doctor_name", "location", "event_type");
        JsonObject doctor = doctorFor(b, ev);
        if (isNew) st.add("events", ev);
        else st.touch(ev, "updated");
        JsonObject v = eventView(ev);
        return obj("success", true, "event", v, "doctors", doctor == null ? List.of() : List.of(doctor), "records", v.get("records"));
    }

    private JsonObject eventView(JsonObject ev) {
        JsonObject v = ev.deepCopy();
        v.add("records", array(st.live("records").filter(x -> num(x, "event_id") == num(ev, "id")).map(this::recordView)));
        return v;
    }

    // ---- calendar, reminders, programs ----

    private Object saveCalendar(Req r, JsonObject c, JsonObject b) {
        calendarItem(r, c, b);
        return obj("success", true, "message", "Event saved");
    }

    private JsonObject calendarItem(Req r, JsonObject c, JsonObject b) {
        boolean isNew = !c.has("id");
        if (isNew) c.addProperty("profile_id", num(ownProfile(r, num(b, "profile_id")), "id"));
        copy(c, b, "title", "date", "time", "location", "notes", "repeat");
        date(str(c, "date"));
        JsonObject rem = isNew ? new JsonObject() : st.get("reminders", num(c, "reminder_id"));
        copy(rem, obj("profile_id", num(c, "profile_id"), "kind", "event", "name", str(c, "title"), "notes", str(c, "notes"),
                "event_date", str(c, "date"), "num_of_reminder", 1, "status", true), "profile_id", "kind", "name", "notes", "event_date",
                "num_of_reminder", "status");
        if (b.has("reminder_at")) rem.add("reminder_at", b.get("reminder_at"));
        if (isNew) {
            c.addProperty("reminder_id", num(st.add("reminders", rem), "id"));
            st.add("calendar", c);
        } else {
            st.touch(rem, "updated");
            st.touch(c, "updated");
        }
        return c;
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(String.valueOf(s));
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(422, "Date is invalid: " + s);
        }
    }

    private Object deleteCalendar(Req r) {
        JsonObject c = own(r, "calendar", r.pi(0));
        if (num(c, "profile_id") != r.pi(1)) throw new Fail(404, NOT_FOUND);
        st.touch(c, "deleted");
        JsonObject rem = st.get("reminders", num(c, "reminder_id"));
        if (rem != null) st.touch(rem, "deleted");
        return obj("success", true, "message", "Event deleted");
    }

    private static boolean occursOn(JsonObject c, LocalDate start, LocalDate d) {
        if (d.isBefore(start) || (c.has("until") && d.isAfter(LocalDate.parse(str(c, "until"))))) return false;
        return switch (String.valueOf(str(c, "repeat")).toLowerCase()) {
            case "daily" -> true;
            case "weekly" -> d.getDayOfWeek() == start.getDayOfWeek();
            case "monthly" -> d.getDayOfMonth() == start.getDayOfMonth();
            case "yearly" -> d.getMonth() == start.getMonth() && d.getDayOfMonth() == start.getDayOfMonth();
            default -> d.equals(start);
        };
    }

    /** The profile's calendar events, each repeat expanded to its days between from and to. */
    private Object calendar(Req r, int pid, LocalDate from, LocalDate to) {
        ownProfile(r, pid);
        List<JsonObject> out = new ArrayList<>();
        st.live("calendar").filter(c -> num(c, "profile_id") == pid).forEach(c -> {
            LocalDate start = date(str(c, "date"));
            JsonObject rem = st.get("reminders", num(c, "reminder_id"));
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1))
                if (occursOn(c, start, d)) out.add(copy(obj("id", num(c, "id"), "reminder_id", num(c, "reminder_id"),
                        "start_date", d.toString(), "reminder_at", str(rem, "reminder_at"), "time", stamp(d, str(c, "time"))),
                        c, "title", "location", "notes", "repeat"));
        });
        out.sort(Comparator.comparing((JsonObject e) -> str(e, "start_date")).thenComparing(e -> String.valueOf(str(e, "time"))));
        return obj("events", out);
    }

    /** The app's timestamp of a calendar time, "HH:mm" or "HH:mm:ss" as the app sends it, on the day. */
    private static String stamp(LocalDate d, String time) {
        return blank(time) ? time : Store.format(d.atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant()
                .toEpochMilli(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    private Object updateInterval(Req r) {
        JsonObject b = r.json();
        for (JsonElement e : list(b, "reminder_ids")) {
            JsonObject rem = own(r, "reminders", e.getAsInt());
            String date = str(rem, "event_date");
            if (date != null) rem.addProperty("reminder_at", LocalDate.parse(date).minusDays(num(b, "interval")).toString());
            st.touch(rem, "updated");
        }
        return obj("success", true);
    }

    /** Whether the notification proposes a reminder of that name, at that time unless the time is null. */
    private static boolean proposes(JsonObject n, JsonObject m, String at) {
        for (JsonElement e : list(n, "reminders"))
            if (String.valueOf(str(e.getAsJsonObject(), "name")).equals(str(m, "name"))
                    && (at == null || at.equals(Store.normalize(str(e.getAsJsonObject(), "at"))))) return true;
        return false;
    }

    /** Files each reminder under the profile of the newest notification that proposed it, one at the same time first. */
    private Object scheduleReminders(Req r) {
        List<JsonObject> sent = notifications(r).sorted(Comparator.comparingInt((JsonObject x) -> num(x, "id")).reversed())
                .collect(Collectors.toList());
        int n = 0;
        for (JsonElement e : list(r.json(), "reminders")) {
            JsonObject m = e.getAsJsonObject();
            String at = Store.normalize(str(m, "at"));
            int pid = num(sent.stream().filter(x -> proposes(x, m, at)).findFirst().orElseGet(() -> sent.stream()
                    .filter(x -> proposes(x, m, null)).findFirst().orElseThrow(() -> new Fail(404, NOT_FOUND))), "profile_id");
            st.add("reminders", obj("profile_id", pid, "kind", "scheduled", "name", str(m, "name"), "reminder_at", at,
                    "event_date", at, "num_of_reminder", 1, "status", !m.has("scheduled") || m.get("scheduled").getAsBoolean()));
            n++;
        }
        return obj("message", n + " reminders scheduled");
    }

    private Object nearby(Req r) {
        int pid = num(ownProfile(r, r.pi(0)), "id");
        String today = LocalDate.now().toString();
        return obj("ads", array(st.live("ads")), "reminder", array(st.live("reminders")
                .filter(m -> num(m, "profile_id") == pid && String.valueOf(str(m, "event_date")).compareTo(today) >= 0)
                .sorted(Comparator.comparing(m -> str(m, "event_date")))));
    }

    private Object addProgram(Req r) {
        JsonObject b = r.json();
        int pid = num(ownProfile(r, num(b, "profile_id")), "id");
        JsonObject prog = st.get("programs", num(b, "program_id"));
        if (prog == null) throw new Fail(404, NOT_FOUND);
        LocalDate start = date(str(b, "start_date"));
        for (JsonElement time : list(prog, "schedules")) {
            JsonObject saved = calendarItem(r, new JsonObject(), obj("profile_id", pid, "title", str(prog, "name"), "date",
                    start.toString(), "time", time.getAsString(), "notes", str(prog, "description"), "repeat", str(prog, "repeat"),
                    "reminder_at", start.toString()));
            saved.addProperty("program_id", num(prog, "id"));
            if (num(prog, "duration") > 0) saved.addProperty("until", start.plusDays(num(prog, "duration") - 1).toString());
        }
        return obj("success", true, "message", str(prog, "name") + " added to the calendar");
    }

    // ---- medications, allergies, statistics, history, vaccines, surgeries ----

    private Object saveMedication(Req r, JsonObject m, JsonObject b) {
        if (!m.has("id")) {
            m.addProperty("profile_id", num(ownProfile(r, num(b, "profile_id")), "id"));
            return st.add("medications", copy(m, b, MED_FIELDS));
        }
        return st.touch(copy(m, b, MED_FIELDS), "updated");
    }

    private Object saveAllergy(Req r, JsonObject a) {
        JsonObject b = r.json();
        if (!a.has("id")) {
            a.addProperty("profile_id", num(ownProfile(r, r.pi(0)), "id"));
            return st.add("allergies", copy(a, b, "name", "category_name", "reaction"));
        }
        return st.touch(copy(a, b, "name", "category_name", "reaction"), "updated");
    }

    private Object addStatistics(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(r.json(), "statistics")) {
            JsonObject s = e.getAsJsonObject();
            out.add(addStat(s, num(ownProfile(r, num(s, "profile_id")), "id"), null));
        }
        return obj("statistics", out);
    }

    /** Stores a statistic and its children, judging each value against the chart's normal range for the profile's sex. */
    private JsonObject addStat(JsonObject s, int pid, Integer recordId) {
        JsonObject o = copy(new JsonObject(), s, "id", "chart_info_id", "parent_id", "name_en", "name_id", "value", "value_unit",
                "classification", "category_name", "time", "notes", "hidden");
        o.addProperty("profile_id", pid);
        if (o.has("time")) o.addProperty("time", Store.normalize(str(o, "time")));
        if (recordId != null) o.addProperty("medical_record_id", recordId);
        judge(o, named(o), str(st.get("profiles", pid), "sex"));
        st.add("statistics", o);
        JsonObject v = o.deepCopy();
        JsonArray kids = new JsonArray();
        for (JsonElement c : list(s, "child_statistics")) {
            JsonObject child = c.getAsJsonObject().deepCopy();
            child.addProperty("parent_id", String.valueOf(num(o, "id")));
            kids.add(addStat(child, pid, recordId));
        }
        v.add("child_statistics", kids);
        return v;
    }

    /** Fills what a statistic leaves blank from its chart: category, classification, names and unit; gives the chart. */
    private JsonObject named(JsonObject o) {
        JsonObject info = st.get("chart_info", num(o, "chart_info_id"));
        if (info != null) {
            String[][] defaults = {{"category_name", "category_name"}, {"classification", "classification"},
                    {"name_en", "label_en"}, {"name_id", "label_id"}, {"value_unit", "unit"}};
            for (String[] d : defaults) if (blank(str(o, d[0])) && info.has(d[1])) o.add(d[0], info.get(d[1]));
        }
        return info;
    }

    private static void judge(JsonObject o, JsonObject info, String sex) {
        o.addProperty("is_normal", true);
        if (blank(str(o, "value"))) return;
        double value;
        try {
            value = Double.parseDouble(String.valueOf(str(o, "value")).trim());
        } catch (NumberFormatException e) {
            o.addProperty("is_string", true);
            return;
        }
        o.addProperty("is_string", false);
        JsonObject rules = info == null || !info.has("rules") ? null : info.getAsJsonObject("rules");
        String key = blank(sex) || sex.equalsIgnoreCase("male") ? "male" : "female";
        JsonObject general = rules == null || !rules.has(key) ? null : rules.getAsJsonObject(key).getAsJsonObject("general");
        if (general == null || !general.has("min") || !general.has("max")) return;
        double min = general.get("min").getAsDouble(), max = general.get("max").getAsDouble();
        o.addProperty("is_normal", value >= min && value <= max);
        o.addProperty("normal_value", fmt(min) + " - " + fmt(max));
    }

    private Object topChartInfo(Req r) {
        int pid = num(ownProfile(r, r.pi(0)), "id");
        Map<Integer, Long> uses = st.live("statistics").filter(s -> num(s, "profile_id") == pid && blank(str(s, "parent_id")))
                .collect(Collectors.groupingBy(s -> num(s, "chart_info_id"), Collectors.counting()));
        return obj("chart_info_ids", uses.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed()
                .thenComparing(Map.Entry.comparingByKey())).limit(10).map(Map.Entry::getKey).collect(Collectors.toList()));
    }

    private Object medicalHistories(Req r) {
        int pid = num(ownProfile(r, r.pi(0)), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(r.json(), "medical_histories")) {
            JsonObject h = e.getAsJsonObject();
            JsonObject old = st.live("medical_history").filter(x -> num(x, "profile_id") == pid
                    && (num(x, "id") == num(h, "id") || num(x, "medical_history_question_id") == num(h, "medical_history_question_id")))
                    .findFirst().orElse(null);
            JsonObject m = copy(old != null ? old : obj("profile_id", pid), h, "medical_history_question_id", "answer", "notes", "section_id");
            JsonObject q = st.get("medical_questions", num(m, "medical_history_question_id"));
            if (q != null) m.add("question_translation", q.get("question_translation"));
            out.add(old != null ? st.touch(m, "updated") : st.add("medical_history", m));
        }
        return obj("medical_histories", out);
    }

    private JsonObject immunization(int pid, JsonObject master) {
        JsonObject v = master.deepCopy();
        v.addProperty("status", "Open");
        st.live("vaccines").filter(s -> num(s, "profile_id") == pid && num(s, "vaccine_id") == num(master, "id"))
                .findFirst().ifPresent(s -> copy(v, s, "status", "date_taken", "doctor", "reminder_at"));
        return v;
    }

    private JsonObject master(int vid) {
        for (String g : IMMUNIZATION_GROUPS)
            for (JsonElement e : list(st.immunizations, g)) if (num(e.getAsJsonObject(), "id") == vid) return e.getAsJsonObject();
        throw new Fail(404, NOT_FOUND);
    }

    /** The profile's vaccination of an immunization master entry, which the grid and the vaccine detail both change. */
    private JsonObject vaccine(int pid, int vid) {
        master(vid);
        return st.live("vaccines").filter(x -> num(x, "profile_id") == pid && num(x, "vaccine_id") == vid)
                .findFirst().orElseGet(() -> st.add("vaccines", obj("profile_id", pid, "vaccine_id", vid, "status", "Open")));
    }

    /** A vaccination as the app keeps it: under its own id, unique across profiles, named as the grid names it. */
    private JsonObject vaccination(JsonObject v) {
        JsonObject m = master(num(v, "vaccine_id"));
        String name = str(m, "immunization_name");
        return copy(obj("id", num(v, "id"), "name", name, "name_translation", obj("en", name, "id", name),
                "category_name", str(m, "immunization_type")), v, "profile_id", "date_taken", "doctor", "created_at", "updated_at",
                "resource_status");
    }

    private Object putImmunization(Req r) {
        int vid = r.pi(0), pid = num(ownProfile(r, r.pi(1)), "id");
        JsonObject v = copy(vaccine(pid, vid), r.json(), "status", "date_taken", "doctor", "reminder_at");
        v.addProperty("date_taken", Store.normalize(str(v, "date_taken")));
        st.touch(v, "updated");
        return obj("data", copy(master(vid).deepCopy(), v, "id", "status", "date_taken", "doctor", "reminder_at"));
    }

    private Object saveSurgery(Req r, JsonObject s, String message) {
        JsonObject b = r.json();
        boolean isNew = !s.has("id");
        if (isNew) s.addProperty("profile_id", num(ownProfile(r, num(b, "profile_id")), "id"));
        copy(s, b, "name", "date", "location", "body_location", "notes", "condition_type", "result");
        if (b.has("physician")) s.add("doctor", b.get("physician"));
        if (isNew) s.addProperty("id", st.nextId("events"));
        return obj("success", true, "message", message, "data", isNew ? st.add("surgeries", s) : st.touch(s, "updated"));
    }

    // ---- clinics, doctors, organisations, connections ----

    private JsonObject partner(int id) {
        for (String col : new String[]{"clinics", "doctors", "organizations"}) if (st.get(col, id) != null) return st.get(col, id);
        throw new Fail(404, NOT_FOUND);
    }

    private JsonObject connection(int pid, int partnerId) {
        return st.live("connections").filter(c -> num(c, "profile_id") == pid && num(c, "clinic_id") == partnerId).findFirst().orElse(null);
    }

    private JsonObject partnerView(JsonObject profile, JsonObject partner) {
        JsonObject v = partner.deepCopy();
        JsonObject c = profile == null ? null : connection(num(profile, "id"), num(partner, "id"));
        v.addProperty("status_request", c == null ? "disconnected" : str(c, "status"));
        return v;
    }

    /** A data list seen by a profile, filtered by ?search= over the given fields. */
    private JsonArray partners(Req r, String col, String... fields) {
        JsonObject p = ownProfile(r, r.pi(0));
        String search = r.q("search");
        return array(st.live(col).filter(x -> search == null || Stream.of(fields)
                .anyMatch(f -> String.valueOf(str(x, f)).toLowerCase().contains(search.toLowerCase()))).map(x -> partnerView(p, x)));
    }

    private Object connect(Req r) {
        JsonObject b = r.json();
        int pid = num(ownProfile(r, num(b, "profile_id")), "id"), id = num(partner(num(b, "clinic_id")), "id");
        JsonObject c = connection(pid, id);
        if (c == null) c = st.add("connections", obj("profile_id", pid, "clinic_id", id, "status", "pending"));
        return obj("success", true, "status", 1, "message", "Request " + str(c, "status"));
    }

    // ---- friends ----

    private List<JsonObject> friendsOf(JsonObject p) {
        int id = num(p, "id");
        return st.live("friend_requests").filter(q -> "connected".equals(str(q, "status")) && (num(q, "from") == id || num(q, "to") == id))
                .map(q -> st.get("profiles", num(q, "from") == id ? num(q, "to") : num(q, "from"))).collect(Collectors.toList());
    }

    private JsonObject request(int from, int to) {
        return st.live("friend_requests").filter(q -> num(q, "from") == from && num(q, "to") == to).findFirst().orElse(null);
    }

    private JsonObject friendView(JsonObject p, int viewer) {
        JsonObject q = request(viewer, num(p, "id")), back = request(num(p, "id"), viewer);
        String status = q != null ? str(q, "status") : back != null ? str(back, "status") : "";
        JsonObject v = copy(new JsonObject(), p, "id", "first_name", "last_name", "avatar", "email", "date_of_birth");
        v.addProperty("location", str(p.getAsJsonObject("contact"), "address"));
        v.addProperty("status_request", status);
        return v;
    }

    /** Profiles of other accounts that are not yet friends, a page at a time. */
    private Object people(Req r) {
        JsonObject me = ownProfile(r, StubServer.toInt(r.q("profile_id")));
        Set<Integer> friends = friendsOf(me).stream().map(f -> num(f, "id")).collect(Collectors.toSet());
        List<JsonObject> all = st.live("profiles").filter(p -> num(p, "account_id") != num(me, "account_id")
                && !friends.contains(num(p, "id"))).collect(Collectors.toList());
        int page = Math.max(1, StubServer.toInt(r.q("page"))), per = r.q("per_page") == null ? 50 : Math.max(1, StubServer.toInt(r.q("per_page")));
        List<JsonObject> slice = all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
        boolean last = page * per >= all.size();
        return obj("friends", array(slice.stream().map(p -> friendView(p, num(me, "id")))), "last_page", last,
                "next_page", last ? page : page + 1);
    }

    private Object sendFriendRequest(Req r) {
        JsonObject b = r.json();
        int me = num(ownProfile(r, num(b, "profile_id")), "id"), to = num(b, "friend_id");
        JsonObject other = st.get("profiles", to);
        if (other == null || num(other, "account_id") == num(r.account, "id")) throw new Fail(404, NOT_FOUND);
        JsonObject back = request(to, me);
        if (back != null) {
            back.addProperty("status", "connected");
            st.touch(back, "updated");
        } else if (request(me, to) == null) st.add("friend_requests", obj("from", me, "to", to, "status", "pending"));
        return obj("success", true, "message", back != null ? "You are now friends" : "Friend request sent");
    }

    private Object acceptFriendRequest(Req r) {
        JsonObject b = r.json();
        JsonObject q = request(num(b, "profile_request"), num(ownProfile(r, num(b, "profile_id")), "id"));
        if (q == null || !"pending".equals(str(q, "status"))) throw new Fail(404, "Friend request not found");
        q.addProperty("status", "connected");
        st.touch(q, "updated");
        return obj("success", true, "message", "Friend request accepted");
    }

    // ---- messages ----

    private JsonObject thread(int pid, int doctorId) {
        return st.live("threads").filter(t -> num(t, "profile_id") == pid && num(t, "doctor_id") == doctorId).findFirst()
                .orElseGet(() -> st.add("threads", obj("profile_id", pid, "doctor_id", doctorId, "unread", false)));
    }

    private JsonObject addMessage(JsonObject thread, JsonObject m) {
        m.addProperty("id", st.nextId("messages"));
        m.addProperty("delayed_response_id", num(thread, "id"));
        m.addProperty("message_type", m.has("attachment") ? "attachment" : m.has("pdf_url") ? "pdf" : "text");
        st.add("messages", m);
        thread.add("last_message", m);
        st.touch(thread, "updated");
        return m;
    }

    private Object sendMessages(Req r) {
        JsonObject f = r.form(st);
        JsonObject p = ownProfile(r, num(f, "profile_id"));
        JsonObject doctor = partner(num(f, "doctor_id"));
        JsonObject t = thread(num(p, "id"), num(doctor, "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(f, "messages"))
            out.add(addMessage(t, copy(obj("speaker_id", num(p, "id"), "speaker_type", "Profile", "speaker_avatar", str(p, "avatar"),
                    "full_name", name(p), "refer_id", 0),
                    e.getAsJsonObject(), "content", "attachment", "pdf_url")));
        if (out.isEmpty()) throw new Fail(422, "Message can't be blank");
        return obj("messages", out);
    }

    private Object threadMessages(Req r) {
        JsonObject t = own(r, "threads", r.pi(0));
        int below = r.q("smallest_id") == null ? Integer.MAX_VALUE : StubServer.toInt(r.q("smallest_id"));
        int limit = r.q("limit") == null ? 50 : StubServer.toInt(r.q("limit"));
        List<JsonObject> msgs = st.live("messages").filter(m -> num(m, "delayed_response_id") == num(t, "id") && num(m, "id") < below)
                .collect(Collectors.toList());
        t.addProperty("unread", false);
        return obj("messages", msgs.subList(Math.max(0, msgs.size() - limit), msgs.size()));
    }

    private Object doctorReply(Req r) {
        JsonObject b = r.json();
        JsonObject t = num(b, "delayed_response_id") > 0 ? st.get("threads", num(b, "delayed_response_id"))
                : st.get("profiles", num(b, "profile_id")) == null ? null : thread(num(b, "profile_id"), num(b, "doctor_id"));
        JsonObject d = t == null ? null : partner(num(t, "doctor_id"));
        if (d == null) throw new Fail(404, NOT_FOUND);
        t.addProperty("unread", true);
        return addMessage(t, copy(obj("speaker_id", num(d, "id"), "speaker_type", "Doctor",
                "speaker_avatar", blank(str(d, "avatar")) ? "" : r.root + str(d, "avatar"),
                "full_name", name(d), "refer_id", 0), b, "content", "pdf_url", "attachment"));
    }

    // ---- notifications ----

    private Stream<JsonObject> notifications(Req r) {
        Set<Integer> ids = profileIds(r);
        return st.live("notifications").filter(n -> ids.contains(num(n, "profile_id")));
    }

    /** Gives the ids that the proposed items will keep once accepted, and statistics their chart's names. */
    private void reserve(JsonElement e, String col, int pid) {
        if (e == null || !e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        if (num(o, "id") == 0) o.addProperty("id", st.nextId(col));
        if (col.equals("statistics")) named(o);
        o.addProperty("profile_id", pid);
        if (!o.has("resource_status")) o.addProperty("resource_status", "new");
        for (JsonElement c : list(o, "child_statistics")) reserve(c, "statistics", pid);
        for (JsonElement c : list(o, "records")) reserve(c, "records", pid);
        for (JsonElement c : list(o, "statistics")) reserve(c, "statistics", pid);
        for (JsonElement c : list(o, "soaps")) {
            reserve(c.getAsJsonObject().get("event"), "events", pid);
            for (JsonElement x : list(c.getAsJsonObject(), "events")) reserve(x, "events", pid);
        }
    }

    private Object newNotification(JsonObject b) {
        int pid = num(b, "profile_id");
        if (st.get("profiles", pid) == null) throw new Fail(404, NOT_FOUND);
        JsonObject n = b.deepCopy();
        if (!n.has("type")) n.addProperty("type", "general");
        if (!n.has("dismissable")) n.addProperty("dismissable", true);
        n.addProperty("read", false);
        reserve(n.get("event"), "events", pid);
        for (JsonElement e : list(n, "records")) reserve(e, "records", pid);
        for (JsonElement e : list(n, "statistics")) reserve(e, "statistics", pid);
        if (n.has("health_status")) reserve(n.get("health_status"), "health_status", pid);
        if (n.has("medical_history_request"))
            n.add("medical_history_request", st.add("medical_history_requests", copy(obj("profile_id", pid, "state", "pending"),
                    n.getAsJsonObject("medical_history_request"), "medical_history_question_id", "medical_question_ids", "notes", "status")));
        n.remove("id");
        return st.add("notifications", n);
    }

    private JsonObject acceptRecord(JsonObject src, int pid, int eventId) {
        JsonObject rec = src.deepCopy();
        rec.remove("chart_data");
        rec.remove("medication");
        rec.addProperty("profile_id", pid);
        if (eventId > 0) rec.addProperty("event_id", eventId);
        if (!rec.has("attachments")) rec.add("attachments", new JsonArray());
        st.add("records", rec);
        for (JsonElement c : list(src, "chart_data")) addStat(c.getAsJsonObject(), pid, num(rec, "id"));
        for (JsonElement m : list(src, "medication"))
            st.add("medications", copy(obj("profile_id", pid, "medical_record_id", num(rec, "id")), m.getAsJsonObject(), MED_FIELDS));
        return recordView(rec);
    }

    private JsonObject acceptEvent(JsonObject src, int pid) {
        if (src == null) return null;
        JsonObject ev = src.deepCopy();
        ev.remove("records");
        ev.addProperty("profile_id", pid);
        st.add("events", ev);
        for (JsonElement x : list(src, "records")) acceptRecord(x.getAsJsonObject(), pid, num(ev, "id"));
        return eventView(ev);
    }

    private JsonArray acceptAll(JsonArray items, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) out.add(f.apply(e.getAsJsonObject()));
        return out;
    }

    private Object answerNotification(Req r) {
        JsonObject n = own(r, "notifications", r.pi(0));
        String kind = r.p(1), action = r.p(2);
        if (!Set.of("statistic", "direct_scan", "soap", "health_status").contains(kind) || !Set.of("accept", "reject").contains(action))
            throw new Fail(404, NOT_FOUND);
        if (n.has("state")) throw new Fail(422, "Notification has already been answered");
        n.addProperty("state", action + "ed");
        n.addProperty("read", true);
        st.touch(n, "updated");
        if (action.equals("reject")) return obj("message", "Notification is rejected");
        int pid = num(n, "profile_id");
        if (kind.equals("statistic"))
            return obj("message", "Accepted", "statistics", acceptAll(list(n, "statistics"), s -> addStat(s, pid, null)));
        if (kind.equals("health_status")) {
            JsonObject hs = n.getAsJsonObject("health_status");
            if (hs == null) throw new Fail(404, NOT_FOUND);
            JsonArray soaps = new JsonArray();
            for (JsonElement e : list(hs, "soaps")) {
                JsonObject s = e.getAsJsonObject();
                soaps.add(obj("event", acceptEvent(s.getAsJsonObject("event"), pid),
                        "events", acceptAll(list(s, "events"), ev -> acceptEvent(ev, pid))));
            }
            return obj("message", "Accepted", "health_status", obj("records", acceptAll(list(hs, "records"), x -> acceptRecord(x, pid, 0)),
                    "statistics", acceptAll(list(hs, "statistics"), s -> addStat(s, pid, null)), "soaps", soaps));
        }
        JsonObject ev = acceptEvent(n.getAsJsonObject("event"), pid);
        int evId = ev == null ? 0 : num(ev, "id");
        JsonArray records = acceptAll(list(n, "records"), x -> acceptRecord(x, pid, evId));
        return obj("message", "Accepted", "event", ev == null ? null : eventView(st.get("events", evId)), "records", records);
    }

    // ---- wearables ----

    private Object wearableUpload(Req r) {
        String kind = r.p(0);
        if (!Set.of("steps", "calories", "distances", "heartrates", "sleeps").contains(kind)) throw new Fail(404, NOT_FOUND);
        JsonObject b = r.json();
        int pid = num(ownProfile(r, num(b, "profile_id")), "id");
        JsonArray items = list(b, kind);
        for (JsonElement e : items) {
            JsonObject x = e.getAsJsonObject();
            JsonObject o = copy(obj("profile_id", pid, "start_time", Store.normalize(str(x, "start_time")),
                    "end_time", Store.normalize(str(x, "end_time"))), x, "value", "source", "latitude", "longitude", "type", "category");
            if (kind.equals("sleeps")) {
                o.addProperty("sleep_id", num(b, "sleep_id"));
                if (blank(str(o, "category"))) o.addProperty("category", str(x, "type"));
            }
            st.add(kind, o);
        }
        return obj("success", true, "message", items.size() + " " + kind + " saved");
    }

    private Stream<JsonObject> readings(Req r, JsonObject p, String kind, long from, long to) {
        return st.live(kind).filter(o -> num(o, "profile_id") == num(p, "id")).filter(o -> {
            long t = Store.millis(str(o, "start_time"));
            return t >= from && t < to;
        }).sorted(Comparator.comparingLong(o -> Store.millis(str(o, "start_time"))));
    }

    private static long dayStart(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private List<Double> todayReadings(Req r, JsonObject p, String kind) {
        LocalDate today = LocalDate.now();
        return readings(r, p, kind, dayStart(today), dayStart(today.plusDays(1)))
                .map(o -> dbl(str(o, "value"))).collect(Collectors.toList());
    }

    private static double sum(List<Double> values) {
        return values.stream().mapToDouble(Double::doubleValue).sum();
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static JsonObject sleepView(JsonObject s) {
        return copy(new JsonObject(), s, "sleep_id", "start_time", "end_time", "category");
    }

    /** Today's summary computed from the uploaded readings and the profile's weight and height. */
    private Object wearable(Req r) {
        JsonObject p = ownProfile(r, r.pi(0));
        List<Double> hr = todayReadings(r, p, "heartrates");
        List<Double> low = hr.stream().sorted().limit(3).collect(Collectors.toList());
        double kg = dbl(str(p, "weight")), m = dbl(str(p, "height")) / 100;
        int lastSleep = readings(r, p, "sleeps", -1, Long.MAX_VALUE).mapToInt(s -> num(s, "sleep_id")).max().orElse(-1);
        return obj("heartrate", obj("min_today", hr.isEmpty() ? "" : fmt(low.get(0)), "max_today", hr.isEmpty() ? "" : fmt(hr.stream()
                        .mapToDouble(Double::doubleValue).max().getAsDouble())),
                "bmi", m > 0 ? kg / (m * m) : 0.0, "resting_heart", low.isEmpty() ? 0.0 : sum(low) / low.size(),
                "step", fmt(sum(todayReadings(r, p, "steps"))), "distance", fmt(sum(todayReadings(r, p, "distances"))),
                "sleeps", array(readings(r, p, "sleeps", -1, Long.MAX_VALUE).filter(s -> num(s, "sleep_id") == lastSleep).map(Api::sleepView)));
    }

    private Object wearableHistory(Req r) {
        JsonObject p = ownProfile(r, r.pi(0));
        long from = r.q("start_date") == null ? -1 : Store.millis(r.q("start_date"));
        long to = r.q("end_date") == null ? Long.MAX_VALUE : Store.millis(r.q("end_date")) + 86_400_000L;
        Map<String, JsonArray> out = new HashMap<>();
        for (String kind : new String[]{"heartrates", "steps"})
            out.put(kind, array(readings(r, p, kind, from, to).map(o -> obj("start_time", str(o, "start_time"),
                    "end_time", str(o, "end_time"), "value", (int) dbl(str(o, "value"))))));
        return obj("heartrates", out.get("heartrates"), "steps", out.get("steps"),
                "sleeps", array(readings(r, p, "sleeps", from, to).map(Api::sleepView)));
    }
}
