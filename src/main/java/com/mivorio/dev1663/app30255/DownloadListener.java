package com.mivorio.dev1663.app30255;

/**
 * FileDownloader's side of a running fetch: reports the bytes fetched and carries a cancel to it.
 */
final class DownloadListener {
    private final FileDownloader downloader;
    private final String uri;
    private volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    void onProgress(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(uri, progressBytes, totalBytes);
    }
}
