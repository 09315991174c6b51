/*
 * Keeps the audio cache's entries keyed by uri, each a CacheItem with its state, cached flag,
 * progress and file path, plus the directory that download and temp paths are built from. Setters
 * create an entry the first time they touch a uri, while getters answer unknown uris with the
 * shared empty item and add nothing. Every public method locks the map itself, and setStatus calls
 * the listener while still holding that lock. The map crosses services as a Parcel and is stored
 * as JSON. Neither form carries the listener, and the JSON leaves out the directory, which
 * fromJson takes from its caller.
 */
package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The audio cache's items by uri, and where their files go. Safe to use from any thread; its
 * listener hears of each state change and is not parcelled.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private String cacheDirectory = "";
    private CacheListener listener;

    AudioCacheMap() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
     * breaks the other. The listener stays null.
     */
    AudioCacheMap(Parcel in) {
        this.cacheDirectory = in.readString();
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = new CacheItem();
            String uri = in.readString();
            item.state = CacheState.valueOf(in.readString());
            item.cached = in.readInt() == 1;
            item.progress = in.readInt();
            item.filePath = in.readString();
            this.items.put(uri, item);
        }
    }

    /** The app's folder for downloaded audio. */
    static String cacheFolder(Context context) {
        return new File(context.getCacheDir(), "audio").getPath();
    }

    /** Where a uri's download is stored in the app's cache folder. */
    static File cachedFile(Context context, String uri) {
        return new File(cacheFolder(context), fileName(uri));
    }

    /**
     * The hex hash keeps apart uris whose last segments match. A negative hash prints unsigned, so
     * -1 gives "ffffffff". A uri with no path segment gets "audio" after the underscore.
     */
    private static String fileName(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        return Integer.toHexString(uri.hashCode()) + "_" + (name == null ? "audio" : name);
    }

    synchronized void setCacheDirectory(String directory) {
        this.cacheDirectory = directory;
    }

    @Override
    public synchronized String getCacheDirectory() {
        return cacheDirectory;
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The empty item is shared, so writing to its fields would change what every unknown uri
        // reports.
        return item == null ? CacheItem.empty() : item;
    }

    /**
     * Not locked itself. It is called only from synchronized methods, or from fromJson while the
     * new map is still local to that call.
     */
    private CacheItem itemFor(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        // An unknown uri answers false, the empty item's default.
        return getItem(uri).cached;
    }

    @Override
    public synchronized void markCached(String uri, boolean cached) {
        itemFor(uri).cached = cached;
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        // The listener runs on the caller's thread, holding this map's lock.
        itemFor(uri).state = status;
        if (listener != null) {
            listener.onStateChanged(uri, status);
        }
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        itemFor(uri).progress = progress;
    }

    @Override
    public synchronized void setProgressStatus(String uri, int progress, CacheState status) {
        // Progress is stored first, so a listener woken by the status change already sees the new
        // progress. The lock is reentrant, so the nested calls do not block.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public synchronized void setFilePath(String uri, String filePath) {
        itemFor(uri).filePath = filePath;
    }

    @Override
    public synchronized String getFilePath(String uri) {
        return getItem(uri).filePath;
    }

    @Override
    public synchronized String getDownloadPath(String uri) {
        return new File(cacheDirectory, fileName(uri)).getPath();
    }

    @Override
    public synchronized String getTempPath(String uri) {
        // The partial download sits beside its final file, with ".part" added to the name.
        return getDownloadPath(uri) + ".part";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cacheDirectory);
        dest.writeInt(items.size());
        // HashMap order is arbitrary. The reader keys entries by their uri, so order does not
        // matter.
        for (String uri : items.keySet()) {
            CacheItem item = items.get(uri);
            dest.writeString(uri);
            dest.writeString(item.state.name());
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeInt(item.progress);
            dest.writeString(item.filePath);
        }
    }

    /**
     * Produces one object per uri with four fields. The directory is left out.
     */
    synchronized String toJson() throws JSONException {
        JSONObject object = new JSONObject();
        for (String uri : items.keySet()) {
            CacheItem item = items.get(uri);
            object.put(uri, new JSONObject().put("state", item.state.name()).put("cached", item.cached)
                    .put("progress", item.progress).put("filePath", item.filePath));
        }
        return object.toString();
    }

    /**
     * A missing or mistyped field throws JSONException from the getters.
     */
    static AudioCacheMap fromJson(String json, String cacheDirectory) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        map.cacheDirectory = cacheDirectory;
        JSONObject object = new JSONObject(json);
        for (Iterator<String> uris = object.keys(); uris.hasNext(); ) {
            String uri = uris.next();
            JSONObject entry = object.getJSONObject(uri);
            CacheItem item = map.itemFor(uri);
            item.state = CacheState.valueOf(entry.getString("state"));
            item.cached = entry.getBoolean("cached");
            item.progress = entry.getInt("progress");
            item.filePath = entry.getString("filePath");
        }
        return map;
    }
}
