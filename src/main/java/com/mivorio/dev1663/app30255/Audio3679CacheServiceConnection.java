/*
 * Tracks the activity's binding to the audio cache service. On connect, it stores the service,
 * sets playerReady and passes the cache file name to the service. On disconnect, it clears both,
 * so code that checks audioCacheService for null skips cache work.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio3679CacheServiceConnection implements ServiceConnection {
    final Audio3679 activity;

    Audio3679CacheServiceConnection(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.playerReady = true;
        activity.audioCacheService.setPendingFile("Audio3679_cache.dat");
        Audio3679.isCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.playerReady = false;
        activity.audioCacheService = null;
        Audio3679.isCacheEnabled();
    }
}
