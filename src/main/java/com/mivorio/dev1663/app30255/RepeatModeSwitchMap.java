package com.mivorio.dev1663.app30255;

/**
 * Maps RepeatMode constants to switch case indices.
 */
final class RepeatModeSwitchMap
{
    static final int[] CASES = new int[RepeatMode.values().length];
    static
    {
        // Each entry is guarded on its own, so one missing constant does not stop the others from
        // mapping.
        try {
            CASES[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
