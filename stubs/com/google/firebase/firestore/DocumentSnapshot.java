// Stand-in for Cloud Firestore's document snapshot: a copy of one document of the stand-in
// in-memory FirebaseFirestore, turned back into an object through Gson.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {

    private final JsonObject data;

    DocumentSnapshot(JsonObject data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Null when the document does not exist; fields marked @Exclude keep the class's own value. */
    public <T> T toObject(Class<T> valueType) {
        // Gson sets fields directly, needing no no-argument constructor, unlike Firestore.
        return data == null ? null : FirebaseFirestore.GSON.fromJson(data, valueType);
    }
}
