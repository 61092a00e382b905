package fr.obderia.eloshop.api;

import android.content.Context;
import android.util.Log;

/**
 * Screen views. The analytics service itself is not part of this build: each view is only
 * recorded in the Android log.
 */
public class Analytics {

    public static final String TAG = "Analytics";

    /**
     * context may be null when a reply comes after the screen is gone.
     */
    public static void trackScreen(Context context, String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }
}
