package com.mivorio.dev1663.app30255;

/**
 * What plays when a track ends: nothing more, the same track again, or the next with a wrap to the
 * first.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
