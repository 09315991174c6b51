/*
 * Binds the activity to the cache service. Connecting stores the service, sets wasPlaying and
 * gives the service a pending file name. Disconnecting clears the flag and drops the service
 * reference.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio9735CacheServiceConnection implements ServiceConnection {
    final Audio9735 activity;

    Audio9735CacheServiceConnection(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        activity.audioCacheService = (AudioCacheService)binder.getService();
        activity.wasPlaying = true;
        activity.audioCacheService.setPendingFile("Audio9735_cache.dat");
        Audio9735.isCacheEnabled();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.wasPlaying = false;
        // After a disconnect, code that uses audioCacheService must check it for null.
        activity.audioCacheService = null;
        Audio9735.isCacheEnabled();
    }
}
