/*
 * Binds this screen to the audio service. On connect it stores the service, sets serviceBound and
 * syncs playlists with it. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio2389AudioServiceConnection implements ServiceConnection {
	Audio2389AudioServiceConnection(Audio2389 audio) {
		activity = audio;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder whose service is an AudioService; any other binder
		// throws ClassCastException here.
		activity.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		activity.serviceBound = true;
		// Only syncs when this screen has its own playlist; an empty service playlist gets ours,
		// and a matching one replaces ours.
		if (activity.playlist != null && activity.audioService != null) {
			Playlist newPlaylist = activity.audioService.getPlaylist();
			if (newPlaylist == null || newPlaylist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.updatePlaylist();
				activity.audioService.playFrom(Audio2389.handlesCacheMessages());
			} else if (activity.playlist.matches(newPlaylist)) {
				// Taking the service's instance means both sides now hold one playlist object. A
				// non-empty service playlist that does not match ours is left alone, and nothing
				// is played.
				activity.playlist = newPlaylist;
				activity.audioService.updatePlaylist();
				activity.audioService.playFrom(Audio2389.handlesCacheMessages());
				Audio2389.handlesCacheMessages();
				PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				// With no adapter set yet, only the field changes.
				if (adapter != null) {
					adapter.setPlaylist(newPlaylist);
				}
			}
			Audio2389.handlesCacheMessages();
		}
	}

	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}

	private final Audio2389 activity;
}
