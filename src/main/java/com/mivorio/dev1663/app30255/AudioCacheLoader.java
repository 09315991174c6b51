package com.mivorio.dev1663.app30255;

import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads the audio cache's map back from the named file and answers LOADED with it; with no file
 * yet, LOADED with a new empty map. An unreadable file answers ERROR.
 */
public class AudioCacheLoader extends ResultService {
    static final String EXTRA = "com.mivorio.dev1663.app30255.extra.";
    static final String BROADCAST = "com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        // FILENAME must be set; it is looked up among the app's files, where AudioCacheSaver's
        // openFileOutput writes it.
        File file = new File(getFilesDir(), filename);
        String folder = AudioCacheMap.cacheFolder(this);
        try {
            AudioCacheMap cache = new AudioCacheMap();
            // The folder is set even with no saved file, so download paths of a fresh map still
            // land in the cache's audio folder.
            cache.setCacheDirectory(folder);
            if (file.exists()) {
                // The folder is not stored in the file; it is supplied again on every load.
                cache = AudioCacheMap.fromJson(new String(Files.readAllBytes(file.toPath()), "UTF-8"), folder);
            }
            answer(new Intent(BROADCAST + "LOADED").putExtra(EXTRA + "FILENAME", filename).putExtra(EXTRA + "AUDIO_CACHE", cache));
        } catch (IOException | JSONException e) {
            // A missing map is answered LOADED, but a file that cannot be read or parsed is
            // answered ERROR.
            answer(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "FILENAME", filename));
        }
    }
}
