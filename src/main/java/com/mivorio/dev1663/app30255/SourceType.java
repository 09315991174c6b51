package com.mivorio.dev1663.app30255;

/**
 * Where a track's audio comes from. The ordinal is the type code of a section's track_types array:
 * 0 a local asset, 1 a remote file, 2 a live stream.
 */
public enum SourceType {
    ASSET,
    URI,
    STREAM;

    public final boolean isLiveStream() {
        return this == STREAM;
    }
}
