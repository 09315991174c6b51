/*
 * Takes the parcelled cache map and the file name from the intent and writes the map's JSON, as
 * UTF-8, into a private app file, replacing what it held. It then broadcasts SAVED or ERROR
 * together with the file name.
 */
package com.mivorio.dev1663.app30255;

import android.content.Intent;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache's map to the named file among the app's files; answers SAVED or ERROR.
 */
public class AudioCacheSaver extends ResultService {
    static final String EXTRA = "com.mivorio.dev1663.app30255.extra.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        // Becomes SAVED only once the whole write succeeds. Any exception leaves ERROR, including
        // the NullPointerException from a missing map. The answer goes out either way, after the
        // stream has closed.
        String result = "ERROR";
        try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
            out.write(cache.toJson().getBytes("UTF-8"));
            result = "SAVED";
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
        }
        answer(new Intent("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast." + result).putExtra(EXTRA + "FILENAME", filename));
    }
}
