package com.stats.agent;

import android.content.Context;
import android.util.Log;

/** Stand-in for the usage-statistics service: it only logs the screens' resume and pause. */
public class StatsAgent {
    public static void onResume(Context context) {
        Log.i("StatsAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("StatsAgent", "pause " + context.getClass().getSimpleName());
    }
}
