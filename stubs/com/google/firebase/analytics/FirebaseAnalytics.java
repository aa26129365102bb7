// Stand-in for Firebase Analytics: there is no analytics backend here, so each logged event is
// written to android.util.Log and kept in a bounded in-memory list that a test can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static final int MAX_KEPT_EVENTS = 500;
    private static final ArrayDeque<LoggedEvent> events = new ArrayDeque<>();
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (context == null) throw new NullPointerException("context");
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The real SDK drops an invalid event name with a logged error instead of throwing.
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("event name is empty");
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (events) {
            if (events.size() == MAX_KEPT_EVENTS) events.removeFirst();
            events.addLast(new LoggedEvent(name, copy));
        }
        Log.d(TAG, "event " + name + " " + copy);
    }

    /** Test hook: the most recent logged events (at most 500), oldest first. */
    public static List<LoggedEvent> getLoggedEventsForTest() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** Test hook: forgets the logged events. */
    public static void clearLoggedEventsForTest() {
        synchronized (events) {
            events.clear();
        }
    }

    /** One logged event, as a test sees it. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";

        private Event() {
        }
    }

    public static final class Param {
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }
}
