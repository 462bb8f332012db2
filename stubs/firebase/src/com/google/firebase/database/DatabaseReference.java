// Stand-in for the Firebase Realtime Database (stubs/firebase, test use only): only what the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The root reference of one stand-in database file. */
public class DatabaseReference {
    private final File file;

    DatabaseReference(File file) {
        this.file = file;
    }

    /**
     * Reads the file now and answers once, later, on the main thread: onDataChange with the whole
     * content, or onCancelled when the file cannot be read.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        Object value;
        // The file is read on the calling thread. Firebase fetches in the background, and only the
        // callback is posted.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            value = toValue(JsonParser.parseReader(reader));
        } catch (Exception e) {
            DatabaseError error = new DatabaseError(file + ": " + e);
            handler.post(() -> listener.onCancelled(error));
            return;
        }
        DataSnapshot snapshot = new DataSnapshot(value);
        handler.post(() -> listener.onDataChange(snapshot));
    }

    private static Object toValue(JsonElement json) {
        if (json.isJsonArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) {
                list.add(toValue(item));
            }
            return list;
        }
        if (json.isJsonObject()) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toValue(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String number = primitive.getAsString();
            if (number.matches("-?\\d+")) {
                return Long.parseLong(number);
            }
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
