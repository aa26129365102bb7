// Stand-in for Cloud Firestore's collection reference: a collection of the stand-in in-memory
// FirebaseFirestore, queried as a whole or narrowed with whereIn.
package com.google.firebase.firestore;

import java.util.Collections;

public final class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collectionPath) {
        super(firestore, collectionPath, Collections.<Filter>emptyList());
    }

    public DocumentReference document(String documentPath) {
        String id = FirebaseFirestore.normalise(documentPath);
        // Any slash throws here; Firestore accepts a nested relative document path.
        if (id.isEmpty() || id.contains("/")) {
            throw new IllegalArgumentException("Invalid document id: " + documentPath);
        }
        return new DocumentReference(firestore, collectionPath, id);
    }
}
