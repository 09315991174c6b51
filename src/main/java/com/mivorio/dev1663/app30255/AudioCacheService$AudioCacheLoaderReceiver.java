package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies the loader's results to the service, but only for the load that is currently tracked.
 * Broadcasts for any other filename are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.LOADED".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename != null && filename.equals(this.service.currentLoadFile)) {
                this.service.lastFile = filename;
                // This replaces the whole map, so any status changes made while the load was
                // running are lost. A missing extra would leave cache null and throw on the next
                // line.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev1663.app30255.extra.AUDIO_CACHE");
                if (filename.equals(this.service.pendingFile))
                    this.service.pendingFile = "";
                // The new map needs its own listener, because the listener set in onCreate
                // belonged to the replaced map.
                this.service.cache.setListener(new LoadedCacheListener(this));
                this.service.broadcastLoaded(filename);
                this.service.loading = false;
                this.service.currentLoadFile = "";
            }
        }
        else if ("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.CANCELLED".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename != null && filename.equals(this.service.currentLoadFile)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.currentLoadFile = "";
            }
        }
        else if ("com.mivorio.dev1663.app30255.AudioCacheLoader.broadcast.ERROR".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename != null && filename.equals(this.service.currentLoadFile)) {
                // The error broadcast does not name the file that failed to load.
                this.service.broadcastEmptyError();
                this.service.loading = false;
                this.service.currentLoadFile = "";
            }
        }
    }
}
