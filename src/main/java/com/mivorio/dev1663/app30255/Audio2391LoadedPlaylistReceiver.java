package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for events from the PlaylistLoader.
 */
public class Audio2391LoadedPlaylistReceiver extends BroadcastReceiver {
	final Audio2391 activity;

	public Audio2391LoadedPlaylistReceiver(Audio2391 base) {
		super();
		activity = base;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED".equals(action)) {
			// Whether the service is idle or already has this activity's playlist...
			final boolean playingNow = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().matches(activity.playlist));
			// playingNow and these modes are read before activity.playlist is replaced, so they
			// describe the old playlist.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final ShuffleMode shuffleMode = activity.getShuffleMode();
			final Playlist loaded = (Playlist) intent
					.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST");
			if (loaded != null) {
				// Replaced before the owner check, so a foreign playlist stays in place until
				// expansion ends.
				activity.playlist = loaded;
				// A playlist that belongs to another activity is expanded again
				// from this activity's resources...
				if (activity.getClass().getName().equals(activity.playlist.getOwner())) {
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.applyPlaylist(activity.playlist);
					activity.setupListAdapter(activity.getListView());
					activity.savePlaylist();
					// Hand the loaded playlist to the service...
					if (playingNow) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				} else {
					// Cleared before the expander starts. The return skips the clear below.
					activity.playlistLoaderStarted = false;
					activity.startPlaylistExpander();
					return;
				}
			}
			activity.playlistLoaderStarted = false;
		} else if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action)) {
			// Fall back to expanding the playlist from resources...
			activity.playlistLoaderStarted = false;
			// A file that is missing or too old leads to the resources being expanded.
			activity.startPlaylistExpander();
		} else if ("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR".equals(action)) {
			// After an error only the flag is cleared. Nothing else is tried.
			activity.playlistLoaderStarted = false;
		}
	}
}
