// Stand-in for Cloud Firestore: there is no server here, so the single instance keeps every
// collection in memory as documents stored as Gson JSON trees (fields marked @Exclude left out).
// Collection paths are normalised by dropping leading and trailing slashes, so "user_purchase/"
// and "user_purchase" name the same collection. The returned tasks are already complete.
package com.google.firebase.firestore;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseFirestore {

    static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes field) {
                    // Only fields are checked, so an @Exclude getter has no effect here, unlike
                    // Firestore.
                    return field.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> type) {
                    return false;
                }
            })
            .create();

    private static FirebaseFirestore instance;

    /** Collection path to documents by id, in insertion order; guarded by this instance. */
    private final Map<String, Map<String, JsonObject>> collections = new HashMap<>();

    private FirebaseFirestore() {
    }

    /**
     * No FirebaseApp is needed; Firestore's getInstance throws when the default app is not
     * initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        String path = normalise(collectionPath);
        // A collection path has an odd number of segments: collection, or collection/doc/collection.
        if (path.isEmpty() || path.split("/").length % 2 == 0) {
            throw new IllegalArgumentException("not a collection path: " + collectionPath);
        }
        return new CollectionReference(this, path);
    }

    static String normalise(String path) {
        if (path == null) throw new NullPointerException("path");
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        return path.substring(start, end);
    }

    synchronized void put(String collectionPath, String id, JsonObject data) {
        Map<String, JsonObject> docs = collections.get(collectionPath);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collectionPath, docs);
        }
        docs.put(id, data);
    }

    /** Copies of the collection's documents, id to data. */
    synchronized Map<String, JsonObject> snapshot(String collectionPath) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        Map<String, JsonObject> docs = collections.get(collectionPath);
        if (docs != null) {
            for (Map.Entry<String, JsonObject> e : docs.entrySet()) {
                out.put(e.getKey(), e.getValue().deepCopy());
            }
        }
        return out;
    }
}
