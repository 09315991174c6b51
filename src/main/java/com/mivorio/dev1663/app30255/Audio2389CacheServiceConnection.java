/*
 * Tracks the cache service's binding. On connect it stores the service, sets cacheServiceBound and
 * gives the service this screen's pending file name. On disconnect it clears both the flag and the
 * reference.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio2389CacheServiceConnection implements ServiceConnection {
	Audio2389CacheServiceConnection(Audio2389 audio) {
		activity = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();
		activity.cacheServiceBound = true;
		// The file name is fixed per screen; Audio2392 passes its own name.
		activity.cacheService.setPendingFile("Audio2389_cache.dat");
		Audio2389.handlesCacheMessages();
	}

	public final void onServiceDisconnected(ComponentName className) {
		activity.cacheServiceBound = false;
		activity.cacheService = null;
		Audio2389.handlesCacheMessages();
	}

	private final Audio2389 activity;
}
