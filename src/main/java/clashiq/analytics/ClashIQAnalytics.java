package clashiq.analytics;

import android.content.Context;

import com.brinerix.android.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's one analytics tracker, created on first use with the tracking id from resources.
 */
public class ClashIQAnalytics {

    private static Tracker tracker;

    public static synchronized Tracker getGoogleAnalytics(Context context) {
        if (tracker == null) {
            Context appContext = context.getApplicationContext();
            tracker = GoogleAnalytics.getInstance(appContext).newTracker(appContext.getString(R.string.ga_tracking_id));
        }
        return tracker;
    }
}
