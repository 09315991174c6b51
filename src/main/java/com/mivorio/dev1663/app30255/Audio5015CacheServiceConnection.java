/*
 * Binds the activity to the cache service. On connection it stores the service, marks the activity
 * ready and hands the service a pending file name. On disconnection it clears the ready flag and
 * lets the activity react.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio5015CacheServiceConnection
    implements ServiceConnection
{
    final Audio5015 activity;

    Audio5015CacheServiceConnection(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // Both casts throw ClassCastException if the binder is not a ServiceBinder wrapping an
        // AudioCacheService.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.ready = true;
        activity.audioCacheService.setPendingFile("Audio5015_cache.dat");
        Audio5015.getServiceFlags();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        activity.ready = false;
        Audio5015.onCacheDisconnected(activity);
        Audio5015.getServiceFlags();
    }
}
