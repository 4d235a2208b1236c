/*
 * Loads three ad unit ids from a properties file bundled in the app's assets and returns them in a
 * fixed-order array.
 */
package com.prisario.ads;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class AdConfigLoader {
    // Reads the rect, banner and interstitial ad ids from assets; all are empty if loading fails.
    public static final String[] loadAdIds(Context context) {
        // The array always has three slots, filled in rect, banner, interstitial order.
        String[] ids = new String[3];
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("AdvertisementConfigure.properties")) {
            properties.load(in);
            // A key missing from the file falls back to its built-in default; only a failure to
            // open or parse the file yields empty strings.
            ids[0] = properties.getProperty("adv_rect_id", "ca-app-pub-0000000000000000~0000000000");
            ids[1] = properties.getProperty("adv_banner_id", "ca-app-pub-0000000000000000/0000000001");
            ids[2] = properties.getProperty("adv_interstitial_id", "ca-app-pub-0000000000000000/0000000002");
        } catch (Exception e) {
            e.printStackTrace();
            ids[0] = "";
            ids[1] = "";
            ids[2] = "";
        }
        return ids;
    }
}
