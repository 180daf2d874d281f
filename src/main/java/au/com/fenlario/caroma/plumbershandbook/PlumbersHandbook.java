/*
 * Keeps the running application in a static field so helpers that have no context of their own can
 * reach resources, preferences, the package manager and the connectivity service through it.
 * onCreate must run before any static helper is called, because each of them dereferences that
 * instance. The shared analytics tracker is created lazily under the class lock. On the first
 * start, onCreate also stores the time when the registration prompt is next due, in the same
 * private preference file that getRegistrationId reads.
 */
package au.com.fenlario.caroma.plumbershandbook;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import au.com.fenlario.caroma.plumbershandbook.util.ConnectionDetector;

import com.google.android.gms.analytics.Tracker;

import java.util.Date;

/**
 * The application: a static context for helpers that have none, the analytics tracker and the
 * device facts that the screens ask for.
 */
public class PlumbersHandbook extends Application {

    /**
     * The download address below takes one integer through its %d placeholder.
     */
    public static final String DATA_UPDATE_VERSION_URL = "https://data.example/handbook/data/version";
    public static final String DATA_UPDATE_URL = "https://data.example/handbook/data/data_%d.zip";

    private static PlumbersHandbook instance;
    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, because every static helper below reads this field and throws a
        // NullPointerException while it is null.
        instance = this;
        SharedPreferences settings = getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE);
        // The first start schedules the registration prompt a day ahead, as "Later" does.
        if (!settings.contains("NEXT_REG_REQUEST")) {
            // 24 * 60 * 60 * 1000 is one day in milliseconds, 86,400,000. Because of the contains
            // check, later starts leave a stored time as it is.
            settings.edit().putLong("NEXT_REG_REQUEST", new Date().getTime() + (24 * 60 * 60 * 1000)).commit();
        }
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * Synchronized, so two threads calling at the same time cannot both see null and create two
     * trackers.
     */
    public static synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    public static boolean isOnline() {
        return ConnectionDetector.isConnectedToInternet(instance);
    }

    public static boolean isScreenLarge() {
        // screenLayout packs several flags, and the mask keeps only the size bits. The size
        // constants rise from small to xlarge, so both large and xlarge give true.
        int size = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getAppVersion() {
        try {
            // The lookup is for the app's own package. The checked exception is wrapped in an
            // unchecked one, so callers need no try block.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getRegistrationId() {
        return instance.getSharedPreferences("APPLICATION_SETTINGS", MODE_PRIVATE).getString("REGISTRATION_ID", "");
    }

    public static int getResourceIDByName(String name, String defType) {
        // As with Resources.getIdentifier, the result is 0 when no resource has that name and
        // type.
        return instance.getResources().getIdentifier(name, defType, instance.getPackageName());
    }
}
