package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader broadcasts onto cache item states and passes them on as AudioCache
 * broadcasts. Broadcasts for uris the cache has no item for are dropped.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                // cache is used without a null check; a broadcast that arrives after onDestroy
                // would throw here.
                if (this.service.cache.hasItem(fromUri)) {
                    final String downloadPath = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.TO_PATH");
                    this.service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                    this.service.broadcastDownloading(fromUri, downloadPath);
                }
            }
        }

        // This is a new if, not an else if, but the actions cannot both match, so only one branch
        // ever runs.
        if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.DOWNLOADED".equals(action))
        {
            final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (this.service.cache.hasItem(fromUri)) {
                    final String downloadPath = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.TO_PATH");
                    // The item is marked as cached before the status changes, so a listener that
                    // reacts to DOWNLOADED already sees the file as present.
                    this.service.cache.markCached(fromUri, true);
                    this.service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                    final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev1663.app30255.extra.AUTOPLAY", false);
                    this.service.broadcastDownloaded(fromUri, downloadPath, autoPlay);
                }
            }
        }
        else if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.CANCELLED".equals(action))
        {
            final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (this.service.cache.hasItem(fromUri)) {
                    // Cancelling only updates the status and sends no AudioCache broadcast.
                    this.service.cache.setStatus(fromUri, CacheState.CANCELLED);
                }
            }
        }
        else if ("com.mivorio.dev1663.app30255.FileDownloader.broadcast.ERROR".equals(action))
        {
            final String fromUri = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FROM_URI");

            if (fromUri != null && fromUri.length() > 0) {
                if (this.service.cache.hasItem(fromUri)) {
                    this.service.cache.setStatus(fromUri, CacheState.ERROR);
                    final String errorMsg = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.ERROR_MESSAGE");
                    if (errorMsg != null && errorMsg.length() > 0)
                        this.service.broadcastFileError(errorMsg);
                    else
                        this.service.broadcastEmptyError();
                }
            }
        }
    }
}
