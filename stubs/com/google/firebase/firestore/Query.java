// Stand-in for Cloud Firestore's query: a collection of the stand-in in-memory FirebaseFirestore
// with whereIn filters; get() matches the documents held at the time of the call.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Query {

    /** Firestore's own limit on the values of one "in" filter. */
    private static final int MAX_IN_VALUES = 30;

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Filter> filters;

    Query(FirebaseFirestore firestore, String collectionPath, List<Filter> filters) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = Collections.unmodifiableList(filters);
    }

    /** Matches documents whose field equals one of the values. */
    public Query whereIn(String field, List<?> values) {
        if (field == null) throw new NullPointerException("field");
        if (values == null) throw new NullPointerException("values");
        List<JsonElement> wanted = new ArrayList<>();
        for (Object value : values) wanted.add(FirebaseFirestore.GSON.toJsonTree(value));
        List<Filter> more = new ArrayList<>(filters);
        more.add(new Filter(field, wanted));
        return new Query(firestore, collectionPath, more);
    }

    /** An empty or over-long "in" filter fails the task, as the service refuses such a query. */
    public Task<QuerySnapshot> get() {
        for (Filter filter : filters) {
            // Firestore throws these from whereIn itself; here get() fails its task instead.
            if (filter.values.isEmpty() || filter.values.size() > MAX_IN_VALUES) {
                return Tasks.forException(new IllegalArgumentException(
                        "an 'in' filter needs 1 to " + MAX_IN_VALUES + " values"));
            }
        }
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (JsonObject doc : firestore.snapshot(collectionPath).values()) {
            if (matchesAll(doc)) matches.add(new DocumentSnapshot(doc));
        }
        // Already complete here, unlike Firestore.
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private boolean matchesAll(JsonObject data) {
        for (Filter filter : filters) {
            JsonElement actual = data.get(filter.field);
            if (actual == null || !filter.values.contains(actual)) return false;
        }
        return true;
    }

    static final class Filter {
        final String field;
        final List<JsonElement> values;

        Filter(String field, List<JsonElement> values) {
            this.field = field;
            this.values = values;
        }
    }
}
