package com.mivorio.dev1663.app30255;

/**
 * The service's hold on audio focus: none, shared with another app at a lower volume, or its own.
 */
public enum AudioFocus {
    NoFocus,
    /**
     * While ducked the service plays at volume 0.2, and returns to full volume on regaining focus.
     */
    Ducked,
    Focused
}
