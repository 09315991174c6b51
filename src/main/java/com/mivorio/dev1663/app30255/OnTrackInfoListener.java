package com.mivorio.dev1663.app30255;

/**
 * Gets the tags a track info task read, on the main thread; null when none could be read.
 */
public interface OnTrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
