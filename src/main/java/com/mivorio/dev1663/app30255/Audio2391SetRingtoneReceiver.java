package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for events from the SetRingtoneService.
 */
public class Audio2391SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Stored by the constructor but not read by onReceive.
	 */
	final Audio2391 activity;

	public Audio2391SetRingtoneReceiver(Audio2391 base) {
		super();
		activity = base;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Calling equals on the literals lets a null action fall through without an exception.
		final String action = intent.getAction();
		// Both actions are received but not acted on. The service reports its own result.
		if ("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do once the ringtone is set...
		} else if ("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do on errors either...
		}
	}
}
