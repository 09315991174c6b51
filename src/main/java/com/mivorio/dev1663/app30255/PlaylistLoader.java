package com.mivorio.dev1663.app30255;

import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads a playlist saved by PlaylistSaver. A missing or unreadable file, or a playlist older than
 * MAX_AGE_MILLISECS (0 takes none), answers PLAYLIST_NOT_LOADED; a failed read answers ERROR.
 */
public class PlaylistLoader extends ResultService {
    static final String PREFIX = "com.mivorio.dev1663.app30255.PlaylistLoader.";

    public PlaylistLoader() {
        super("PlaylistLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = new File(getFilesDir(), intent.getStringExtra(PREFIX + "FILENAME"));
        long maxAge = intent.getLongExtra(PREFIX + "MAX_AGE_MILLISECS", 0L);
        try {
            // The age is the playlist's own, since every load is saved again.
            Playlist playlist = Playlist.fromJson(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            if (System.currentTimeMillis() - playlist.created < maxAge) {
                answer(new Intent(PREFIX + "PLAYLIST_LOADED").putExtra(PREFIX + "PLAYLIST", playlist));
            } else {
                answer(new Intent(PREFIX + "PLAYLIST_NOT_LOADED"));
            }
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException | JSONException e) {
            answer(new Intent(PREFIX + "PLAYLIST_NOT_LOADED"));
        } catch (IOException e) {
            answer(new Intent(PREFIX + "ERROR"));
        }
    }
}
