package net.prisario.settings;

/** Told which preview ratio RatioState has moved to. */
public interface RatioListener {
    void onSquare();

    void onRect();

    void onFull();
}
