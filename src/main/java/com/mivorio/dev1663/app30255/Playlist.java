package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A named list of tracks owned by one section, with its modes, current index and play order. The
 * name's folder part ("Audio9735" in "Audio9735/playlist_...") is where its assets lie.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel in) {
            return new Playlist(in);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    String name;
    String owner;
    PlaylistOrigin origin;
    RepeatMode repeatMode;
    ShuffleMode shuffleMode;
    ArrayList<AudioItem> items = new ArrayList<AudioItem>();
    int currentIndex = -1;
    int[] playOrder;
    /** When the tracks were put in, so a saved copy can tell its age. */
    long created;

    Playlist() {
    }

    private Playlist(Parcel in) {
        name = in.readString();
        owner = in.readString();
        origin = PlaylistOrigin.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        shuffleMode = ShuffleMode.valueOf(in.readString());
        in.readTypedList(items, AudioItem.CREATOR);
        currentIndex = in.readInt();
        playOrder = in.createIntArray();
        created = in.readLong();
    }

    /**
     * Nothing to prepare: a playlist holds all it compares with.
     */
    static void ensureLoaded() {
    }

    /**
     * Whether a section's tracks include a remote file or a live stream, going by its track types.
     */
    static boolean hasRemoteTracks(Context context, int typesRes, int filesRes) {
        int[] types = context.getResources().getIntArray(typesRes);
        String[] files = context.getResources().getStringArray(filesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (types[i] != SourceType.ASSET.ordinal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The very playlist: this one or a copy of it, from the same build.
     */
    boolean sameAs(Object other) {
        return this == other || other instanceof Playlist && matches((Playlist) other) && created == ((Playlist) other).created;
    }

    /**
     * The same list, by name and owner, though perhaps of another build.
     */
    boolean matches(Playlist other) {
        return other != null && name.equals(other.name) && owner.equals(other.owner);
    }

    String getOwner() {
        return owner;
    }

    String getAudioFolder() {
        int slash = name.indexOf('/');
        return slash < 0 ? "" : name.substring(0, slash);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at index, or null for an index outside the list. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /** An index outside the list selects nothing and leaves the current index as it is. */
    void setCurrentIndex(int index) {
        if (isValidIndex(index)) {
            currentIndex = index;
        }
    }

    boolean isCurrentIndex(int index) {
        return isValidIndex(index) && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /** The index of this item, found first by identity and then as the same track; -1 if absent. */
    int indexOf(AudioItem item) {
        int index = items.indexOf(item);
        for (int i = 0; index == -1 && i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                index = i;
            }
        }
        return index;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    ShuffleMode getShuffleMode() {
        return shuffleMode;
    }

    void setShuffleMode(ShuffleMode mode) {
        shuffleMode = mode;
    }

    /** The order tracks play in, as indexes; null means the list order. */
    void setPlayOrder(int[] order) {
        playOrder = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(owner);
        dest.writeString(origin.name());
        dest.writeString(repeatMode.name());
        dest.writeString(shuffleMode.name());
        dest.writeTypedList(items);
        dest.writeInt(currentIndex);
        dest.writeIntArray(playOrder);
        dest.writeLong(created);
    }

    String toJson() throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : items) {
            tracks.put(new JSONObject().put("id", item.id).put("title", item.title).put("description", item.description)
                    .put("sourceType", item.sourceType.name()).put("url", item.url).put("artist", item.artist)
                    .put("album", item.album).put("type", item.type));
        }
        return new JSONObject().put("name", name).put("owner", owner).put("origin", origin.name())
                .put("repeatMode", repeatMode.name()).put("shuffleMode", shuffleMode.name())
                .put("currentIndex", currentIndex).put("created", created).put("items", tracks).toString();
    }

    static Playlist fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Playlist playlist = new Playlist();
        playlist.name = object.getString("name");
        playlist.owner = object.getString("owner");
        playlist.origin = PlaylistOrigin.valueOf(object.getString("origin"));
        playlist.repeatMode = RepeatMode.valueOf(object.getString("repeatMode"));
        playlist.shuffleMode = ShuffleMode.valueOf(object.getString("shuffleMode"));
        playlist.currentIndex = object.getInt("currentIndex");
        playlist.created = object.getLong("created");
        JSONArray tracks = object.getJSONArray("items");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            playlist.items.add(new AudioItemBuilder().setId(track.getString("id")).setTitle(track.getString("title"))
                    .setDescription(track.getString("description")).setSourceType(SourceType.valueOf(track.getString("sourceType")))
                    .setUrl(track.getString("url")).setArtist(track.getString("artist")).setAlbum(track.getString("album"))
                    .setType(track.getInt("type")).build());
        }
        return playlist;
    }
}
