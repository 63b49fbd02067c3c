/*
 * Lazily creates one Google Analytics tracker for the APP target from the R.xml.app_tracker
 * configuration and hands it out through a process-wide singleton. Both the constructor and get
 * call init, which builds the tracker only when the map lacks it, so get returns the same tracker
 * every time.
 */
package pl.weldevo.netigenads;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {
    public enum Target {
        APP
    }

    private final Context mContext;
    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

    private static AnalyticsTrackers sInstance;

    private AnalyticsTrackers(Context context) {
        // Keeps the application context, so the singleton does not hold on to the context the
        // caller passed.
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument.
     */
    public static synchronized AnalyticsTrackers getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsTrackers(context);
        }
        return sInstance;
    }

    public synchronized Tracker get() {
        init();
        return mTrackers.get(Target.APP);
    }

    private void init() {
        if (!mTrackers.containsKey(Target.APP)) {
            Tracker t;
            switch (Target.APP) {
                case APP:
                    t = GoogleAnalytics.getInstance(mContext).newTracker(R.xml.app_tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + Target.APP);
            }
            mTrackers.put(Target.APP, t);
        }
    }
}
