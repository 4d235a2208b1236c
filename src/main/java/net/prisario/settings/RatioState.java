package net.prisario.settings;

/** The preview ratio: 0 full screen, 1 the 3:4 rectangle, 2 square. */
public class RatioState {
    public static final int FULL = 0;
    public static final int RECT = 1;
    public static final int SQUARE = 2;
    public static int current = FULL;

    /** Moves full → rect → square → full and tells the listener the new state. */
    public static void next(RatioListener listener) {
        current = (current + 1) % 3;
        if (current == RECT) {
            listener.onRect();
        } else if (current == SQUARE) {
            listener.onSquare();
        } else {
            listener.onFull();
        }
    }
}
