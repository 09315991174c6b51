package com.mivorio.dev1663.app30255;

/**
 * How tracks are played; stored by name under PodcastPreferences.DEFAULT_PLAY_MODE.
 */
public enum PlayerType {
    STREAM
}
