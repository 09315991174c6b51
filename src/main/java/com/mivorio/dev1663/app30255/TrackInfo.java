package com.mivorio.dev1663.app30255;

/**
 * A track's artist, album and year, as its tags give them; "" where a tag is missing.
 */
public final class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    /**
     * No null check is done here, so the "" for a missing tag must come from the caller.
     */
    TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
