package com.prisario.ads;

import android.app.Activity;

/**
 * Stand-in for the ad service: it keeps the ad ids from AdConfigLoader and the two settings, has
 * no ad network to show from, and so shows no exit ad and goes straight on.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    String[] adIds;
    int adType;
    int interval;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, int adType, int interval) {
        adIds = AdConfigLoader.loadAdIds(activity);
        this.adType = adType;
        this.interval = interval;
    }

    public void showExitAd(Activity activity, Runnable onClosed) {
        onClosed.run();
    }
}
