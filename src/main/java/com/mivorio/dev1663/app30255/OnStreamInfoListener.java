package com.mivorio.dev1663.app30255;

/**
 * Gets a live stream's status, on the main thread; StreamInfo.empty() when none could be had.
 */
public interface OnStreamInfoListener {
    void onStreamInfo(StreamInfo streamInfo);
}
