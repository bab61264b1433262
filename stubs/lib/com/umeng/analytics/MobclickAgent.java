/*
 * Stand-in for Umeng's MobclickAgent (analytics), written for this project: nothing is sent
 * anywhere. Every event and page call is kept in memory, in the order it came, and logged under
 * the tag "MobclickAgent". Tests read the records with getEvents(), getEventAttributes() and
 * getPages(), and empty them with clear().
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final List<String> events = new ArrayList<>();
    private static final List<Map<String, String>> eventAttributes = new ArrayList<>();
    private static final List<String> pages = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId, map);
    }

    public static void onPageStart(String pageName) {
        synchronized (pages) {
            pages.add("start:" + pageName);
        }
        Log.i(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        synchronized (pages) {
            pages.add("end:" + pageName);
        }
        Log.i(TAG, "page end " + pageName);
    }

    private static void record(String eventId, Map<String, String> map) {
        Map<String, String> copy = map == null ? Collections.<String, String>emptyMap()
                : new HashMap<>(map);
        synchronized (events) {
            events.add(eventId);
            eventAttributes.add(copy);
        }
        Log.i(TAG, "event " + eventId + (map == null ? "" : " " + copy));
    }

    /** Event ids recorded so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The attributes given with each recorded event (empty when none), in the order of getEvents(). */
    public static List<Map<String, String>> getEventAttributes() {
        synchronized (events) {
            return new ArrayList<>(eventAttributes);
        }
    }

    /** Page calls recorded so far, as "start:NAME" and "end:NAME", oldest first. */
    public static List<String> getPages() {
        synchronized (pages) {
            return new ArrayList<>(pages);
        }
    }

    public static void clear() {
        synchronized (events) {
            events.clear();
            eventAttributes.clear();
        }
        synchronized (pages) {
            pages.clear();
        }
    }
}
