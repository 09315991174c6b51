/*
 * Binds the owner activity to the cache service. On connect it stores the service taken from the
 * binder, sets the bound flag and gives the service a fixed file name. On disconnect it clears
 * both.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio2391 owner;

	CacheServiceConnection(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast expects a ServiceBinder whose service is an AudioCacheService; any other binder
		// throws ClassCastException here.
		this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.owner.cacheServiceBound = true;
		this.owner.audioCacheService.setPendingFile("Audio2391_cache.dat");
		Audio2391.isCacheEnabled();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.owner.cacheServiceBound = false;
		this.owner.audioCacheService = null;
		Audio2391.isCacheEnabled();
	}
}
