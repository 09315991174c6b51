package com.mivorio.dev1663.app30255;

import android.content.Intent;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a playlist as JSON to the named file among the app's files, where PlaylistLoader reads it.
 */
public class PlaylistSaver extends ResultService {
    static final String PREFIX = "com.mivorio.dev1663.app30255.PlaylistSaver.";

    public PlaylistSaver() {
        super("PlaylistSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist playlist = intent.getParcelableExtra(PREFIX + "PLAYLIST");
        String filename = intent.getStringExtra(PREFIX + "FILENAME");
        try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
            out.write(playlist.toJson().getBytes("UTF-8"));
            answer(new Intent(PREFIX + "broadcast.PLAYLIST_SAVED"));
        } catch (IOException | JSONException | RuntimeException e) {
            answer(new Intent(PREFIX + "broadcast.ERROR"));
        }
    }
}
