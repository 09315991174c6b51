/*
 * Receives PlaylistExpander's result and installs it in the activity. When the expanded playlist
 * names another activity as its owner, it hands the job to PlaylistLoader instead. Either way it
 * removes loading dialog 1 and clears playlistExpanderStarted.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for events from the PlaylistExpander.
 */
public class Audio2391ExpandedPlaylistReceiver extends BroadcastReceiver {
	final Audio2391 activity;

	public Audio2391ExpandedPlaylistReceiver(Audio2391 base) {
		super();
		activity = base;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED".equals(action)) {
			// Whether the service is idle or already has this activity's playlist...
			final boolean playingNow = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matches(activity.playlist));
			final RepeatMode repeatMode = activity.getRepeatMode();
			final ShuffleMode shuffleMode = activity.getShuffleMode();
			final Playlist expanded = (Playlist) intent
					.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST");
			if (expanded != null) {
				activity.playlist = expanded;
				// A playlist that belongs to another activity is loaded again from file...
				if (!activity.getClass().getName().equals(activity.playlist.getOwner())) {
					final Intent goIntent = new Intent(activity, PlaylistLoader.class);
					goIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME",
							"Audio2391_playlist.json");
					goIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
							activity.showingTrackInfo ? 0L : 86400000L);
					activity.playlistLoaderStarted = true;
					activity.startService(goIntent);
					activity.removeDialog(1);
					activity.playlistExpanderStarted = false;
					return;
				}
				// The modes come from the activity's current settings. The playlist is then merged
				// into the service, shown in the list and saved to the file the loader reads.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				activity.applyPlaylist(activity.playlist);
				activity.setupListAdapter(activity.getListView());
				activity.savePlaylist();
				if (playingNow) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}
			// A missing extra still closes the dialog and clears the flag.
			activity.removeDialog(1);
			activity.playlistExpanderStarted = false;
		} else if ("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR".equals(action)) {
			// Close the progress dialog...
			activity.removeDialog(1);
			activity.playlistExpanderStarted = false;
		}
	}
}
