/*
 * Sets up process-wide state when the app starts and makes it available through a static instance:
 * preference and database controllers, a resource helper, the OS label and the app version.
 * onCreate starts two one-shot Firebase reads that run asynchronously. Their callbacks fill the ad
 * lists and the initial group list, so the getters return empty lists until data arrives, and the
 * lists stay empty if a read is cancelled. Outside debug mode, getAdInfoItems prunes the shared ad
 * list in place, dropping entries whose package prefix matches an installed launchable app.
 */
package io.lanrilix.video.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.lanrilix.video.browser.common.DBController;
import io.lanrilix.video.browser.common.LogUtil;
import io.lanrilix.video.browser.common.SPController;
import io.lanrilix.video.browser.common.Util;
import io.lanrilix.video.browser.data.AdDictocInfoItem;
import io.lanrilix.video.browser.data.AdInfoItem;
import io.lanrilix.video.browser.data.GroupItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseApplication extends MultiDexApplication {
    /**
     * Assigned in the constructor, so it is non-null as soon as the framework creates the
     * application object, before onCreate runs.
     */
    private static BaseApplication sInstance;

    private ArrayList<AdInfoItem> adInfoItems;
    private ArrayList<AdDictocInfoItem> adDictocInfoItems;
    private ArrayList<GroupItem> iGroupItems;

    private SPController spController;
    private DBController dbController;

    private ResourceWrapper resourceWrapper;
    private String os;
    private String version;

    public BaseApplication() {
        sInstance = this;
        os = "Android " + Build.VERSION.RELEASE;
    }

    public static synchronized BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        spController = new SPController(getApplicationContext());
        dbController = new DBController(getApplicationContext());
        resourceWrapper = new ResourceWrapper(getResources());
        version = Util.getVersion(getApplicationContext());        

        // initAd only registers a listener and returns before any ad data has arrived.
        initAd();

        // In debug builds the stored group flag is reset on every launch; spController must
        // already be built at this point, which is why it is created first.
        if(LogUtil.DEBUG_MODE)
            spController.setInitGroupData(false);

        initGroupItems();

    }

    private void initAd() {
        // The lists are created before the listener is registered, so callers see an empty list
        // rather than null while the read is pending.
        adInfoItems = new ArrayList<>();
        adDictocInfoItems = new ArrayList<>();

        FirebaseDatabase database = FirebaseDatabase.getInstance(
                "https://ad-database.example");
        DatabaseReference myRef = database.getReference();

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The child is expected to deserialize as a list of maps; any other shape makes
                // this cast fail at runtime inside the callback.
                List<HashMap<String, Object>> value = (List<HashMap<String, Object>>) dataSnapshot.child("ad_info_new").getValue();

                if (value != null) {
                    int size = value.size();
                    for (int i = 0; i < size; i++) {
                        AdInfoItem adInfoItem = new AdInfoItem(value.get(i));
                        // Entries naming this app's own package are skipped, compared without
                        // regard to case.
                        if(!adInfoItem.getPackageName().equalsIgnoreCase(getPackageName()))
                            adInfoItems.add(adInfoItem);
                    }

                    // The dictoc list is only read when the ad list is present
                    value = (List<HashMap<String, Object>>) dataSnapshot.child("ad_dictoc_info").getValue();

                    if (value != null) {
                        size = value.size();
                        for (int i = 0; i < size; i++) {
                            AdDictocInfoItem adDictocInfoItem = new AdDictocInfoItem(value.get(i));
                            adDictocInfoItems.add(adDictocInfoItem);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });        
    }

    private void initGroupItems() {
        iGroupItems = new ArrayList<>();

        FirebaseDatabase database = FirebaseDatabase.getInstance(
                "https://group-database.example/");
        DatabaseReference myRef = database.getReference();

        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each map becomes one GroupItem in the order the server returns; a missing child
                // leaves the list empty.
                List<HashMap<String, Object>> value = (List<HashMap<String, Object>>) dataSnapshot.child("group_info_init").getValue();
                if (value != null) {
                    int size = value.size();
                    for (int i = 0; i < size; i++) {
                        GroupItem item = new GroupItem(value.get(i));
                        iGroupItems.add(item);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });
    }

    // Returns whether a launchable app whose package name starts with the prefix is installed
    private boolean getPackageList(String prefix) {
        boolean isInstalled = false;
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        try {
            // Any launcher activity whose package name begins with the prefix counts, so the
            // prefix "com.example" matches both "com.example" and "com.example.extra".
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).activityInfo.packageName.startsWith(prefix)) {
                    isInstalled = true;
                    break;
                }
            }
        } catch (Exception e) {
            // An exception during the scan is reported as not installed, which keeps the ad entry.
            return false;
        }
        return isInstalled;
    }

    public ArrayList<AdInfoItem> getAdInfoItems() {
        // In debug mode the full list is returned without checking installed apps.
        if (!LogUtil.DEBUG_MODE) {
            if (adInfoItems != null && adInfoItems.size() > 0) {
                int size = adInfoItems.size();
                // Walks from the end so that removing index i never shifts entries not yet
                // visited; with three items where items 2 and 0 match, removing 2 first leaves
                // items 0 and 1 at their original positions.
                for (int i = size - 1; i >= 0; i--) {
                    if (getPackageList(adInfoItems.get(i).getPackageName())) {
                        // This mutates the stored list, so later calls start from the already
                        // pruned list, and the package manager is queried once per remaining entry
                        // on every call.
                        adInfoItems.remove(i);
                    }
                }
            }
        }
        return adInfoItems;
    }


    public ArrayList<GroupItem> getInitGroupItems() {
        return iGroupItems;
    }

    public SPController getSPController() {
        return spController;
    }

    public DBController getDBController() {
        return dbController;
    }

    public ResourceWrapper getResourceWrapper() {
        return resourceWrapper;
    }

    public String getOS() {
        return os;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Thin wrapper that turns resource ids into values through the application Resources captured
     * in onCreate.
     */
    public static class ResourceWrapper {
        private Resources resources;

        public ResourceWrapper(Resources resources) {
            this.resources = resources;
        }

        public int px(int id) {
            return resources.getDimensionPixelSize(id);
        }

        public String s(int id) {
            return resources.getString(id);
        }

        public String[] sa(int id) {
            return resources.getStringArray(id);
        }

        /**
         * Returns 0 instead of a colour when no context is supplied.
         */
        public int c(Context context, int id) {
            if (context == null)
                return 0;

            return ContextCompat.getColor(context, id);
        }

        /**
         * Returns null instead of a drawable when no context is supplied.
         */
        public Drawable d(Context context, int id) {
            if (context == null)
                return null;

            return ContextCompat.getDrawable(context, id);
        }

        public boolean b(int id) {
            return resources.getBoolean(id);
        }

        public int i(int id) {
            return resources.getInteger(id);
        }

        /**
         * Reads a string resource and parses it as a long; a non-numeric string throws
         * NumberFormatException.
         */
        public long l(int id) {
            return Long.parseLong(s(id));
        }
    }
}
