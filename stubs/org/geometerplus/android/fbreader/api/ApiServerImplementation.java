// Stand-in for the FBReader engine's reader API server: broadcasts reader events inside the app.
package org.geometerplus.android.fbreader.api;

import android.content.Context;
import android.content.Intent;

public class ApiServerImplementation {
    public static final String EVENT_ACTION = "android.fbreader.api.EVENT";

    public static void sendEvent(Context context, String eventType) {
        if (context != null) {
            context.sendBroadcast(new Intent(EVENT_ACTION).putExtra("event.type", eventType).setPackage(context.getPackageName()));
        }
    }
}
