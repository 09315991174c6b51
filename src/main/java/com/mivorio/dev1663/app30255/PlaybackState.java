package com.mivorio.dev1663.app30255;

public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
