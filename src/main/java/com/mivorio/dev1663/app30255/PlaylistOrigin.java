package com.mivorio.dev1663.app30255;

/**
 * Where a playlist comes from; the sections build theirs by hand from their resource arrays.
 */
public enum PlaylistOrigin {
    MANUAL
}
