/*
 * Stand-in for the outside ad, analytics and online-config SDK that the app calls as
 * com.android.client.b. No registry serves that SDK; this plain replacement has just the members
 * MainActivity calls, so that the app runs. It shows no ads and sends nothing: the lifecycle and
 * event calls log one line each, f() answers the online config from the system property
 * client.config ("{}" when unset), and e(), the rate call, opens the app's store page.
 */
package com.android.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class b {
    private static final String TAG = "client";
    private static Activity activity;

    /** Starts the SDK for the launching activity. */
    public static void a(Activity launching) {
        activity = launching;
        Log.i(TAG, "init " + launching.getPackageName());
    }

    /** onResume */
    public static void b(Activity resumed) {
        Log.i(TAG, "resume " + resumed.getLocalClassName());
    }

    /** onStart */
    public static void a() {
        Log.i(TAG, "start");
    }

    /** onStop */
    public static void b() {
        Log.i(TAG, "stop");
    }

    /** onPause */
    public static void c() {
        Log.i(TAG, "pause");
    }

    /** onDestroy */
    public static void d() {
        Log.i(TAG, "destroy");
    }

    /** Asks for a rating: opens the store page of the app. */
    public static void e() {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    /** The online config, as JSON text. */
    public static String f() {
        return System.getProperty("client.config", "{}");
    }

    /** Counts an event. */
    public static void a(String category, String action, String label, int value) {
        Log.i(TAG, "event " + category + "/" + action + "/" + label + " " + value);
    }
}
