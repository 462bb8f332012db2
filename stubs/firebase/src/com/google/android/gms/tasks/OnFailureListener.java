// Stand-in for Google Play services Tasks (stubs/firebase, test use only): only what the app calls.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
