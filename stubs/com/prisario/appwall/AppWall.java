package com.prisario.appwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the promoted-apps wall, an ad service with no server here: it holds no offers,
 * opens no wall, and announces the unseen count to the AdvNumWatchers.
 */
public class AppWall {
    static final String ACTION_ADV_NUM = "com.prisario.appwall.ADV_NUM";
    static final String EXTRA_ADV_NUM = "advNum";
    static AppWallConfig config;

    public static void init(Context context, AppWallConfig appWallConfig) {
        config = appWallConfig;
    }

    public static String getAdvNum(Context context) {
        return "0";
    }

    public static void show(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_ADV_NUM).setPackage(activity.getPackageName())
                .putExtra(EXTRA_ADV_NUM, getAdvNum(activity)));
    }
}
