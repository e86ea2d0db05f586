// Stand-in for the app's backend, which can't be had: the in-memory store of what the app sends.
package com.galvovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Collections of JSON objects keyed by id. Every stored object gets id, created_at, updated_at and
 * resource_status ("new", "updated", "deleted"); deletes are soft so that syncs can report them.
 */
public class Store {

    record FilePart(String name, String type, byte[] data) {
    }

    private static final String STAMP = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String[] FORMATS = {STAMP, "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "EEE MMM dd HH:mm:ss zzz yyyy", "dd MMMM yyyy HH:mm:ss", "dd MMMM yyyy HH:mm", "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd-MM-yyyy"};

    private final Map<String, Map<Integer, JsonObject>> cols = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<Integer, FilePart> files = new HashMap<>();
    final JsonObject app, immunizations;
    private long lastStamp;

    Store(Path dataDir) throws IOException {
        for (String name : new String[]{"clinics", "doctors", "organizations", "programs", "articles", "ads",
                "chart_info", "medical_questions"}) {
            for (JsonElement e : read(dataDir.resolve(name + ".json")).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                add(name, o);
                seq.merge(name, o.get("id").getAsInt(), Math::max);
            }
        }
        app = read(dataDir.resolve("app.json")).getAsJsonObject();
        immunizations = read(dataDir.resolve("immunizations.json")).getAsJsonObject();
    }

    private static JsonElement read(Path p) throws IOException {
        return JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
    }

    Map<Integer, JsonObject> col(String name) {
        return cols.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    int nextId(String name) {
        return seq.merge(name, 1, Integer::sum);
    }

    /** Every object of a collection, deleted ones too. */
    public synchronized List<JsonObject> all(String name) {
        return new ArrayList<>(col(name).values());
    }

    Stream<JsonObject> live(String name) {
        return col(name).values().stream().filter(o -> !"deleted".equals(StubServer.str(o, "resource_status")));
    }

    JsonObject get(String name, int id) {
        return col(name).get(id);
    }

    JsonObject add(String name, JsonObject o) {
        if (StubServer.num(o, "id") == 0) o.addProperty("id", nextId(name));
        String now = now();
        if (!o.has("created_at")) o.addProperty("created_at", now);
        o.addProperty("updated_at", now);
        o.addProperty("resource_status", "new");
        col(name).put(o.get("id").getAsInt(), o);
        return o;
    }

    JsonObject touch(JsonObject o, String status) {
        o.addProperty("updated_at", now());
        o.addProperty("resource_status", status);
        return o;
    }

    /** A timestamp in the app's format, strictly later than the previous one so sync watermarks never tie. */
    String now() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return format(lastStamp, STAMP);
    }

    static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(millis));
    }

    /** Milliseconds of a date in any of the forms the app sends, or -1. */
    static long millis(String s) {
        if (s == null || s.isBlank()) return -1;
        for (Locale locale : new Locale[]{Locale.ENGLISH, new Locale("in", "ID")}) {
            for (String f : FORMATS) {
                SimpleDateFormat sdf = new SimpleDateFormat(f, locale);
                sdf.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date d = sdf.parse(s.trim(), pos);
                if (d != null && pos.getIndex() == s.trim().length()) return d.getTime();
            }
        }
        return -1;
    }

    /** The app's timestamp form of a date sent in another form; unparseable text is kept as sent. */
    static String normalize(String s) {
        long t = millis(s);
        return t < 0 ? s : format(t, STAMP);
    }

    String saveFile(String root, String name, String type, byte[] data) {
        int id = nextId("files");
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(id, new FilePart(safe, type, data));
        return root + "/files/" + id + "/" + safe;
    }

    static JsonArray array(Stream<JsonObject> s) {
        JsonArray a = new JsonArray();
        s.forEach(a::add);
        return a;
    }
}
