/*
 * Stand-in for the analytics service that MARPlatform.ssReportEvent reports to (no such service
 * can be reached here): it keeps and logs the events.
 */
package com.torlavio.stub;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
    private static final List<Event> events = new ArrayList<>();

    public static class Event {
        public final String name;
        public final JSONObject data;

        Event(String name, JSONObject data) {
            this.name = name;
            this.data = data;
        }
    }

    public static synchronized void track(String name, JSONObject data) {
        events.add(new Event(name, data));
        Log.i("Analytics-stub", name + " " + data);
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void clear() {
        events.clear();
    }
}
