/*
 * Runs queued file downloads one at a time on the IntentService worker thread and reports each
 * stage through broadcasts: DOWNLOADING before the fetch, then DOWNLOADED, CANCELLED or ERROR,
 * with a PROGRESS broadcast method that other classes in the package can call. Cancel requests are
 * checked in onStartCommand on the main thread before the intent is queued, so they can interrupt
 * a download that is already running. The cancelled flag, currentUri and the active listener are
 * shared between the two threads, which is why all three are volatile.
 */
package com.mivorio.dev1663.app30255;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Set on the worker thread for each download and read from onStartCommand and onDestroy on the
     * main thread, so a cancel can reach the running transfer.
     */
    volatile DownloadListener downloader;
    private volatile boolean cancelled;
    private volatile String currentUri;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        cancelled = true;

        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev1663.app30255.FileDownloader.action.CANCEL")) {
                // A cancel without a URI cancels whatever is currently downloading
                final String uri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");
                // The cancel applies only when no URI is given or when a non-empty URI equals the
                // current one. For example, if "a" is downloading, a cancel for "b" is ignored,
                // and an empty string never matches.
                if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
                    cancelled = true;

                    if (downloader != null) {
                        downloader.cancel();
                    }

                    // currentUri may still be null here if no download has started yet.
                    broadcastCancelled(currentUri);
                }
            }
        }
        // The cancel intent still goes to the superclass, so the service stops only once it and
        // the downloads queued before it have been through onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are also queued after onStartCommand has handled them, so they must not
        // start a download.
        if ("com.mivorio.dev1663.app30255.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        // Reset so that a cancel meant for an earlier download does not abort this one.
        cancelled = false;

        currentUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");
        final String toPath = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.ACCEPT_HEADER");
        final ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev1663.app30255.extra.UNACCEPTABLE_MIME_TYPES");
        if (currentUri == null || toPath == null) {
            broadcastError(currentUri, "Invalid Parameters");
            return;
        }

        File file = downloadFile(currentUri, toPath, acceptHeader, unacceptableMimeTypes);
        // A cancel wins even if a file was returned, so no DOWNLOADED broadcast follows a
        // cancelled download.
        if (cancelled) {
            broadcastCancelled(currentUri);
        } else if (file != null) {
            final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", false);

            String fromUri = currentUri;
            String absolutePath = file.getAbsolutePath();
            Intent outIntent = new Intent();

            outIntent.setAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADED");
            outIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            outIntent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", fromUri);
            outIntent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", absolutePath);
            outIntent.putExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", autoplay);
            sendBroadcast(outIntent);
        }
    }

    /**
     * Returns the target file, or null after an IOException. The currentUri parameter shadows the
     * field of the same name.
     */
    private File downloadFile(String currentUri, String toPath, String acceptHeader, Collection unacceptableMimeTypes) {

        if (currentUri == null || toPath == null) {
            return null;
        }

        File file = new File(toPath);
        // When toPath is a directory, a name guessed from the URL is appended, usually the last
        // path segment; "…/song.mp3" saved to the directory "/sdcard/dl" becomes
        // "/sdcard/dl/song.mp3".
        if (file.isDirectory()) {
            String filename = URLUtil.guessFileName(currentUri, null, null);
            if (filename == null) {
                // This exception is not caught below, so it leaves onHandleIntent with no ERROR
                // broadcast.
                throw new IllegalArgumentException("Could not determine filename.");
            }
            file = new File(file, filename);
        }

        File dlFile = null;

        WifiManager.WifiLock lock = ( (WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (lock != null) {
                // With reference counting off, one release frees the lock however many times it
                // was acquired.
                lock.setReferenceCounted(false);
                try {
                    lock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            dlFile = file;

            String downloadStatusFile = dlFile.getAbsolutePath();

            Intent intent = new Intent();

            intent.setAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", currentUri);
            intent.putExtra("com.mivorio.dev1663.app30255.extra.TO_PATH", downloadStatusFile);
            sendBroadcast(intent);

            // A new listener is created for each download and stored in the field so that
            // onStartCommand and onDestroy can cancel it.
            downloader = new DownloadListener(this, currentUri);

            FileFetcher.fetch(currentUri, dlFile, acceptHeader, unacceptableMimeTypes, downloader);
        } catch (IOException e) {
            e.printStackTrace();
            dlFile = null;
            broadcastError(currentUri, e.getMessage());
        } finally {
            if (lock != null) {
                // The lock may not be held, because acquire can fail.
                if (lock.isHeld()) {
                    lock.release();
                }
            }
        }

        return dlFile;

    }

    final void broadcastProgress(String uri, long progressBytes, long totalBytes) {
        Intent intent = new Intent();

        intent.setAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.PROGRESS_BYTES", progressBytes);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String uri) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", uri);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String uri, String msg) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev1663.app30255.FileDownloader.broadcast.ERROR");
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.FROM_URI", uri);
        intent.putExtra("com.mivorio.dev1663.app30255.extra.ERROR_MESSAGE", msg);
        sendBroadcast(intent);
    }
}
