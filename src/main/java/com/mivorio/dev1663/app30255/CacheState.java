package com.mivorio.dev1663.app30255;

/**
 * A cached item's state: where its download stands, and while it plays, how it plays.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
