/*
 * Receives the outcome of SetRingtoneService for an Audio2392 screen, which registers it in
 * onStart and unregisters it in onStop. On success it reads the item, the sound type (defaulting
 * to the ringtone type) and the ringtone file extra; the error broadcast is matched without any
 * action.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

	public class Audio2392SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio2392 activity;
		
		public Audio2392SetRingtoneReceiver(Audio2392 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context inCtx, Intent inIntent)
		{
			String action = inIntent.getAction();
			if ("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET".equals(action)) {
				inIntent.getParcelableExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM");
				inIntent.getIntExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE",
						RingtoneManager.TYPE_RINGTONE);
				inIntent.getStringExtra("RINGTONE_FILE");
			} else if ("com.mivorio.dev1663.app30255.SetRingtoneService.ERROR".equals(action)) {
				// Errors are not reported to the user.
			}
		}
	}
