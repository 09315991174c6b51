package com.mivorio.dev1663.app30255;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads a remote file's artist, album and year tags and hands them to its callback.
 */
final class RemoteInfoTask extends BackgroundTask<String, Void, TrackInfo> {
    private final OnTrackInfoListener callback;

    RemoteInfoTask(OnTrackInfoListener callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        try (InputStream in = new URL(uris[0]).openStream()) {
            return AssetInfoTask.readTags(readAll(in));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfo(trackInfo);
    }
}
