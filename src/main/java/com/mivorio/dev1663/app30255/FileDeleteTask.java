package com.mivorio.dev1663.app30255;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells its listener how it went.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final FileDeleteListener listener;

    FileDeleteTask(FileDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleteResult(deleted);
    }
}
