// Stand-in for the Firebase Realtime Database (stubs/firebase, test use only): only what the app calls.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
