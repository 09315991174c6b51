/*
 * Broadcast receiver holding an Audio2392 reference whose onReceive only calls the activity's
 * static isCachingEnabled check, which returns false.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio2392AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio2392 activity;
		
		@Override
		public void onReceive(Context inCtx, Intent inIntent)
		{
			Audio2392 activity = this.activity;
			Audio2392.isCachingEnabled();
		}
	}
