// Stand-in for Firebase Storage (stubs/firebase, test use only): only what the app calls. The objects
// that exist are listed in stubs/firebase/data/storage.txt; stubs/web serves their download URLs.
package com.google.firebase.storage;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseStorage {
    private static final Pattern GS = Pattern.compile("gs://([^/]+)/(.+)");
    private static final Pattern DOWNLOAD = Pattern.compile(
            "https://firebasestorage\\.googleapis\\.com/v0/b/([^/]+)/o/([^/?]+)(\\?.*)?");
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** Accepts gs://bucket/path and the https download URLs that getDownloadUrl hands out. */
    public StorageReference getReferenceFromUrl(String url) {
        Matcher gs = GS.matcher(url);
        if (gs.matches()) {
            return new StorageReference(gs.group(1), gs.group(2));
        }
        Matcher download = DOWNLOAD.matcher(url);
        if (download.matches()) {
            return new StorageReference(download.group(1),
                    URLDecoder.decode(download.group(2), StandardCharsets.UTF_8));
        }
        throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
    }
}
