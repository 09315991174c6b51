/*
 * Clears the activity's playlistSaverStarted flag when PlaylistSaver reports either success or an
 * error, so the flag is set only while a save is running; neither broadcast has any other effect.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio2392SavedPlaylistReceiver extends BroadcastReceiver
	{
		final Audio2392 activity;

		public Audio2392SavedPlaylistReceiver(Audio2392 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context inCtx, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED".equals(action)) {
				activity.playlistSaverStarted = false;
			} else if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR".equals(action)) {
				activity.playlistSaverStarted = false;
			}
		}
	}
