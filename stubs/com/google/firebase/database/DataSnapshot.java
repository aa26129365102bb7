// Stand-in for Firebase Realtime Database's snapshot: a copy of the plain value that the stand-in
// in-memory tree held at a reference's path when it was read.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public final class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A Map, List, String, Long, Double or Boolean; null when nothing is stored. */
    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        if (value instanceof Map) return ((Map<?, ?>) value).size();
        if (value instanceof List) return ((List<?>) value).size();
        return 0;
    }
}
