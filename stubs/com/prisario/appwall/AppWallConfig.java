package com.prisario.appwall;

/** Stand-in for the promoted-apps wall's settings (the wall has no server here). */
public class AppWallConfig {
    boolean autoShow;
    int style;
    boolean debug;

    public AppWallConfig setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
        return this;
    }

    public AppWallConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    public AppWallConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
