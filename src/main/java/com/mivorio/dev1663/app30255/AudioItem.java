package com.mivorio.dev1663.app30255;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Its id is the key the audio cache files it under, the same string as its
 * uri.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    String id;
    String title;
    String description;
    SourceType sourceType;
    String url;
    String artist;
    String album;
    int type;

    AudioItem(AudioItemBuilder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.description = builder.description;
        this.sourceType = builder.sourceType;
        this.url = builder.url;
        this.artist = builder.artist;
        this.album = builder.album;
        this.type = builder.type;
    }

    /**
     * Reads in the order writeToParcel writes; the source type travels by constant name, so
     * renaming a SourceType constant breaks existing parcels.
     */
    AudioItem(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.sourceType = SourceType.valueOf(in.readString());
        this.url = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.type = in.readInt();
    }

    /**
     * The shared empty item, which matches no track.
     */
    public static AudioItem getEmpty() {
        return EMPTY;
    }

    /**
     * Whether two items, either of which may be null, are the same track.
     */
    public static boolean isSameTrack(AudioItem first, AudioItem second) {
        // False when either is null. Ids are not compared, only uri and title.
        return first != null && first.isSameAs(second);
    }

    public boolean isSameAs(AudioItem other) {
        // Expects this item's url and title to be non-null.
        return other != null && url.equals(other.url) && title.equals(other.title);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return url;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * Items carry no year of their own; a track's year comes from its tags, through track info.
     */
    public String getYear() {
        // Always empty.
        return "";
    }

    public SourceType getTrackType() {
        return sourceType;
    }

    /** A file among the app's assets, under the playlist's audio folder. */
    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** A file on a server, which can be downloaded whole. */
    public boolean isRemoteFile() {
        return sourceType == SourceType.URI;
    }

    /** Whether the uri is a web address worth passing on when the track is shared. */
    public boolean isUrlShareable() {
        // True for every source but assets, live streams included.
        return sourceType != SourceType.ASSET;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        // The source type must be set; a null one cannot be named here.
        dest.writeString(sourceType.name());
        dest.writeString(url);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(type);
    }
}
