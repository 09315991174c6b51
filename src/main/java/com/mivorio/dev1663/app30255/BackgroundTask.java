package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A track info task, which the sections hold while it runs and cancel when its dialog goes.
 */
abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Reads to the end without closing the stream; the caller closes it. An empty stream gives an
     * empty array.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
