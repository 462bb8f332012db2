// Stand-in for the Firebase Realtime Database (stubs/firebase, test use only): only what the app calls.
package com.google.firebase.database;

import java.util.Map;

/**
 * Values are what Firebase hands out: ArrayList for arrays, HashMap for objects, Long for integers,
 * Double, String, Boolean. A missing child has the value null.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public DataSnapshot child(String path) {
        // A path containing slashes is looked up as one key here, unlike Firebase, which walks
        // nested children.
        Object child = value instanceof Map ? ((Map<?, ?>) value).get(path) : null;
        return new DataSnapshot(child);
    }

    public Object getValue() {
        return value;
    }
}
