// Stand-in for Flurry's analytics agent (an outside service): events go to the Android log.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

    public static void logEvent(String eventId) {
        Log.i("FlurryAgent", eventId);
    }
}
