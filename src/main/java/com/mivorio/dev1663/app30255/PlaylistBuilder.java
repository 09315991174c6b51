package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

public final class PlaylistBuilder {
    private final Playlist playlist = new Playlist();

    public PlaylistBuilder(Context context) {
        playlist.origin = PlaylistOrigin.MANUAL;
        playlist.repeatMode = RepeatMode.OFF;
        playlist.shuffleMode = ShuffleMode.SEQUENTIAL;
        playlist.owner = "";
    }

    public PlaylistBuilder setName(String name) {
        playlist.name = name;
        return this;
    }

    /**
     * Adds the tracks of a section's four parallel arrays.
     */
    public PlaylistBuilder setResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        playlist.items.addAll(readTracks(context, filesRes, titlesRes, descriptionsRes, typesRes));
        playlist.created = System.currentTimeMillis();
        return this;
    }

    public PlaylistBuilder setOrigin(PlaylistOrigin origin) {
        playlist.origin = origin;
        return this;
    }

    public PlaylistBuilder setShuffleMode(ShuffleMode mode) {
        playlist.shuffleMode = mode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode mode) {
        playlist.repeatMode = mode;
        return this;
    }

    public PlaylistBuilder setOwner(String owner) {
        playlist.owner = owner;
        return this;
    }

    /**
     * The playlist, or null when it was given no name.
     */
    public Playlist build() {
        return playlist.name == null || playlist.name.length() == 0 ? null : playlist;
    }

    /**
     * One item per entry: the file (an asset name, or a URL for a remote file or stream), its title,
     * its description and its type code, the ordinal of a SourceType. The item's id is its uri.
     */
    static ArrayList<AudioItem> readTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesRes);
        String[] titles = resources.getStringArray(titlesRes);
        String[] descriptions = resources.getStringArray(descriptionsRes);
        int[] types = resources.getIntArray(typesRes);
        ArrayList<AudioItem> items = new ArrayList<AudioItem>();
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItemBuilder().setId(files[i]).setUrl(files[i]).setTitle(titles[i])
                    .setDescription(descriptions[i]).setType(types[i]).setSourceType(SourceType.values()[types[i]]).build());
        }
        return items;
    }
}
