package com.mivorio.dev1663.app30255;

/**
 * What may be asked of the player beyond playing and pausing.
 */
public enum PlayerCommand {
    SEEK_TO
}
