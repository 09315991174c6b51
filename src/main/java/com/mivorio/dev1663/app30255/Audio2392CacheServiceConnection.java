/*
 * Tracks the cache service's binding through the started flag. On connect it stores the service
 * and gives it this screen's pending file name; on disconnect it clears the flag and the
 * reference.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio2392CacheServiceConnection implements ServiceConnection {
    final Audio2392 activity;

    Audio2392CacheServiceConnection(Audio2392 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.started = true;
        activity.audioCacheService.setPendingFile("Audio2392_cache.dat");
        Audio2392.isCachingEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.started = false;
        // With the field null, Audio2392CacheSyncTask does no work and reports no change until the
        // service reconnects.
        activity.audioCacheService = null;
        Audio2392.isCachingEnabled();
    }
}
