package com.mivorio.dev1663.app30255;

/**
 * One entry of the audio cache: its state, whether its file is cached, the play position to resume
 * from and the file's path.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    boolean cached;
    int progress;
    String filePath = "";

    /** The item of a uri the cache does not hold. */
    static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }
}
