package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for events from the AudioCacheService.
 */
public class Audio2391AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * No constructor sets this field, so it stays null.
	 */
	Audio2391 activity;

	/**
	 * Cache broadcasts are ignored.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Cache events need no handling in this list.
	}
}
