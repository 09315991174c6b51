package com.mivorio.dev1663.app30255;

/**
 * Maps RepeatMode constants to switch case indices.
 */
final class RepeatModeSwitchMap3
{
    static final int[] $SwitchMap$com$mivorio$dev1663$app30255$RepeatMode = new int[RepeatMode.values().length];
    static
    {
        // Each entry is guarded on its own, so one missing constant does not stop the others from
        // mapping.
        try {
            $SwitchMap$com$mivorio$dev1663$app30255$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev1663$app30255$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev1663$app30255$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
