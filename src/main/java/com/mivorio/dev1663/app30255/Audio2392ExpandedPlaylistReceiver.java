/*
 * Handles PlaylistExpander's result for an Audio2392 screen. A playlist owned by this screen gets
 * the user's repeat and shuffle modes, is synced into the player service, shown in the list and
 * saved to disk with PlaylistSaver. A playlist owned by another screen starts a PlaylistLoader run
 * for this screen's file instead. Every path, including a missing playlist extra and the error
 * broadcast, clears playlistExpanderStarted and removes the loading dialog that
 * startPlaylistExpander showed.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	public class Audio2392ExpandedPlaylistReceiver extends BroadcastReceiver
	{
		final Audio2392 activity;

		public Audio2392ExpandedPlaylistReceiver(Audio2392 activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context inCtx, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED".equals(action)) {
				// Worked out before the playlist is replaced: true when the service has no
				// playlist or holds one matching the activity's previous playlist.
				boolean autoplay = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().matches(activity.playlist));
				// The current modes are read before the activity's playlist field is overwritten.
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist playlist = intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST");
				if (playlist != null) {
					activity.playlist = playlist;
					if (!activity.getClass().getName().equals(playlist.getOwner())) {
						// The playlist belongs to another screen; load this screen's own playlist instead.
						Intent loadIntent = new Intent(activity, PlaylistLoader.class);
						loadIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME",
								"Audio2392_playlist.json");
						loadIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS",
								activity.showingTrackInfo ? 0L : 86400000L);
						activity.playlistLoaderStarted = true;
						activity.startService(loadIntent);
						// The load that was started finishes the job.
						activity.removeDialog(Audio2392.DIALOG_LOADING);
						activity.playlistExpanderStarted = false;
						return;
					}
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncWithService(activity.playlist);
					activity.setupList(activity.getListView());
					// Save expanded playlist
					activity.startPlaylistSaver();
					// syncWithService can return without handing the playlist over when the
					// service holds a different one, so this sets it on the service directly when
					// autoplay was computed as true.
					if (autoplay) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}
				activity.removeDialog(Audio2392.DIALOG_LOADING);
				activity.playlistExpanderStarted = false;
			} else if ("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR".equals(action)) {
				activity.removeDialog(Audio2392.DIALOG_LOADING);
				activity.playlistExpanderStarted = false;
			}
		}
	}
