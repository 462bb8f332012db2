// Stand-in for the Firebase Realtime Database (stubs/firebase, test use only): only what the app
// calls. Each database URL reads its content from stubs/firebase/data/<host>.json (the directory
// stubs comes from the System property standin.dir).
package com.google.firebase.database;

import java.io.File;

public class FirebaseDatabase {
    private final File file;

    private FirebaseDatabase(File file) {
        this.file = file;
    }

    /** "https://group-database.example/" reads stubs/firebase/data/group-database.example.json. */
    public static FirebaseDatabase getInstance(String url) {
        String host = url.replaceFirst("^https?://", "").replaceAll("/+$", "");
        File dir = new File(System.getProperty("standin.dir", "stubs"), "firebase/data");
        return new FirebaseDatabase(new File(dir, host + ".json"));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(file);
    }
}
