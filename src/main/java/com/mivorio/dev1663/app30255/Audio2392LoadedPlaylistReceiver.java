/*
 * Handles PlaylistLoader's result for an Audio2392 screen. A loaded playlist owned by this screen
 * gets the current repeat and shuffle modes, is synced into the player service, shown, and saved
 * again. A playlist owned by another screen, or a not-loaded broadcast, hands over to
 * startPlaylistExpander so the list is built from resource arrays. An error only clears
 * playlistLoaderStarted and leaves the list as it was.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio2392LoadedPlaylistReceiver extends BroadcastReceiver
	{
		final Audio2392 activity;

		public Audio2392LoadedPlaylistReceiver(Audio2392 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context inCtx, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED".equals(action)) {
				// Computed before the activity's playlist is replaced, so it compares the service
				// with the previous playlist.
				boolean autoplay = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().matches(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST");
				if (playlist != null) {
					activity.playlist = playlist;
					if (!activity.getClass().getName().equals(playlist.getOwner())) {
						// The load is over; the expander started here closes the dialog on its own.
						activity.playlistLoaderStarted = false;
						activity.startPlaylistExpander();
						return;
					}
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncWithService(activity.playlist);
					activity.setupList(activity.getListView());
					// Save loaded playlist
					activity.startPlaylistSaver();
					// Puts the playlist on the service directly when autoplay was true, even if
					// syncWithService returned early.
					if (autoplay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}
				activity.playlistLoaderStarted = false;
			} else if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved file, the playlist is built by expanding the resource
				// arrays.
				activity.playlistLoaderStarted = false;
				activity.startPlaylistExpander();
			} else if ("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR".equals(action)) {
				activity.playlistLoaderStarted = false;
			}
		}
	}
