// Stand-in for Firebase Realtime Database's reference: a path into the stand-in FirebaseDatabase's
// in-memory tree. setValue turns the object into plain values through Gson and stores them there;
// get reads them back. The returned tasks are already complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseReference {

    private static final Gson GSON = new Gson();
    private static final String KEY_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static int pushCounter;

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
    }

    /** The last path segment; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = segments(pathString);
        if (childPath.isEmpty()) throw new IllegalArgumentException("empty child path");
        List<String> full = new ArrayList<>(path);
        full.addAll(childPath);
        return new DatabaseReference(database, full);
    }

    /** A child under a new key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        return child(newPushKey());
    }

    public Task<Void> setValue(Object value) {
        // Gson maps fields, whereas the real client maps public getters and fields and honors
        // @Exclude and @PropertyName, so stored names can differ.
        database.write(path, toPlain(value == null ? null : GSON.toJsonTree(value)));
        return Tasks.forResult(null);
    }

    public Task<DataSnapshot> get() {
        return Tasks.forResult(new DataSnapshot(database.read(path)));
    }

    static List<String> segments(String pathString) {
        List<String> out = new ArrayList<>();
        if (pathString == null) return out;
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            for (char c : part.toCharArray()) {
                if (".#$[]".indexOf(c) >= 0 || c < 0x20 || c == 0x7f) {
                    throw new IllegalArgumentException("invalid path segment: " + part);
                }
            }
            out.add(part);
        }
        return out;
    }

    /** Eight characters of the time in milliseconds, then twelve that make keys unique. */
    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            pushCounter++;
        } else {
            lastPushTime = now;
            pushCounter = 0;
        }
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = KEY_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        // The counter leads the tail, so keys pushed within one millisecond still sort in order.
        int counter = pushCounter;
        for (int i = 11; i >= 8; i--) {
            key[i] = KEY_CHARS.charAt(counter % 64);
            counter /= 64;
        }
        for (int i = 12; i < 20; i++) key[i] = KEY_CHARS.charAt(RANDOM.nextInt(64));
        return new String(key);
    }

    /** Gson's tree as the database's plain values: whole numbers become Long, others Double. */
    private static Object toPlain(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) element).entrySet()) {
                Object v = toPlain(e.getValue());
                if (v != null) map.put(e.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) list.add(toPlain(item));
            return list;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) {
            double d = p.getAsDouble();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) return p.getAsLong();
            return d;
        }
        return p.getAsString();
    }
}
