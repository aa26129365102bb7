// Stand-in for Cloud Firestore's document reference: set() stores the object in the stand-in
// in-memory FirebaseFirestore as a Gson JSON tree, leaving out fields marked @Exclude.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;

public final class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** Replaces the whole document. */
    public Task<Void> set(Object data) {
        if (data == null) throw new NullPointerException("data");
        JsonElement tree = FirebaseFirestore.GSON.toJsonTree(data);
        if (!tree.isJsonObject()) {
            throw new IllegalArgumentException("not an object or map: " + data.getClass().getName());
        }
        firestore.put(collectionPath, id, tree.getAsJsonObject());
        // Already complete here; Firestore's task completes only once the write is committed.
        return Tasks.forResult(null);
    }
}
