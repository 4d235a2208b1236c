package com.prisario.appwall;

/** Stand-in for the promoted-apps wall's settings: the wall has no server here to use them. */
public class AppWallConfig {
    public AppWallConfig setAutoShow(boolean autoShow) {
        return this;
    }

    public AppWallConfig setStyle(int style) {
        return this;
    }

    public AppWallConfig setDebug(boolean debug) {
        return this;
    }
}
