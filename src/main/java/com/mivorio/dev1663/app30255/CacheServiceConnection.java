package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Audio2391 owner;

	CacheServiceConnection(Audio2391 audio) {
		this.owner = audio;
	}

	/**
	 * The binder must be a ServiceBinder wrapping an AudioCacheService.
	 */
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		this.owner.started = true;
		// Sets the file the cache service uses for this activity's pending data.
		this.owner.audioCacheService.setPendingFile("Audio2391_cache.dat");
		Audio2391.getStartIndex();
	}

	public final void onServiceDisconnected(ComponentName name) {
		this.owner.started = false;
		this.owner.clearCacheReference();
		Audio2391.getStartIndex();
	}
}
