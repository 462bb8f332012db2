// Stand-in for Firebase Storage (stubs/firebase, test use only): only what the app calls.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StorageReference {
    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    /**
     * Resolves on the main thread to
     * https://firebasestorage.googleapis.com/v0/b/{bucket}/o/{path, encoded}?alt=media&token=standin
     * when gs://{bucket}/{path} is listed in stubs/firebase/data/storage.txt, else fails.
     */
    public Task<Uri> getDownloadUrl() {
        Task<Uri> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The object's existence is checked in a local listing file, not with the Storage
            // service, and every URL carries one fixed token rather than the object's own download
            // token.
            File listing = new File(System.getProperty("standin.dir", "stubs"), "firebase/data/storage.txt");
            String object = "gs://" + bucket + "/" + path;
            try {
                for (String line : Files.readAllLines(listing.toPath(), StandardCharsets.UTF_8)) {
                    if (line.trim().equals(object)) {
                        task.setResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + bucket + "/o/"
                                + URLEncoder.encode(path, StandardCharsets.UTF_8.name()) + "?alt=media&token=standin"));
                        return;
                    }
                }
                task.setException(new Exception("Object does not exist at location: " + object));
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }
}
