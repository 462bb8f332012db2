// Stand-in for the Firebase Realtime Database (stubs/firebase, test use only): only what the app calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
