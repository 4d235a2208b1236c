package net.prisario.settings;

import android.content.Context;

/** The filter, vignette and lens blur that the activity chooses and the camera draws. */
public class FilterState {
    private static Context context;
    private static int filter;
    private static boolean vignetteOn;
    private static boolean lensBlurOn;
    private static int lensBlurLevel;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    /** The application context that the filters load their shaders with. */
    public static Context getContext() {
        return context;
    }

    public static int getFilter() {
        return filter;
    }

    public static void setFilter(int filter) {
        FilterState.filter = filter;
    }

    public static boolean isVignetteOn() {
        return vignetteOn;
    }

    public static void setVignetteOn(boolean on) {
        vignetteOn = on;
    }

    public static boolean isLensBlurOn() {
        return lensBlurOn;
    }

    public static void setLensBlurOn(boolean on) {
        lensBlurOn = on;
    }

    /** 1 is the high blur, 0 the low one. */
    public static int getLensBlurLevel() {
        return lensBlurLevel;
    }

    public static void setLensBlurLevel(int level) {
        lensBlurLevel = level;
    }

    public static void applyFilter(Context c, int filter, boolean vignetteOn, boolean lensBlurOn) {
        init(c);
        setFilter(filter);
        setVignetteOn(vignetteOn);
        setLensBlurOn(lensBlurOn);
    }
}
