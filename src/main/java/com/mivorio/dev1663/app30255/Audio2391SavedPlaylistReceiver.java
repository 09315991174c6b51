/*
 * Clears the activity's playlistSaverStarted flag when PlaylistSaver reports either success or an
 * error, so a later save can start.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for events from the PlaylistSaver.
 */
public class Audio2391SavedPlaylistReceiver extends BroadcastReceiver {
	final Audio2391 activity;

	public Audio2391SavedPlaylistReceiver(Audio2391 base) {
		super();
		activity = base;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Both outcomes are treated alike. Nothing else in the activity changes.
		if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED".equals(action)) {
			activity.playlistSaverStarted = false;
		} else if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR".equals(action)) {
			activity.playlistSaverStarted = false;
		}
	}
}
