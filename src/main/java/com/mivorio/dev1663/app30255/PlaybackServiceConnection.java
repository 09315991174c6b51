/*
 * Links the owner's list to the audio service once it is bound. If the service already holds a
 * non-empty playlist matching the owner's, the owner adopts that instance and its adapter is
 * repointed to it. If the service's playlist is null or empty, the owner's playlist is pushed to
 * the service instead. Both paths then update the service's playlist and call playFrom with the
 * cache setting.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Audio2391 owner;

	PlaybackServiceConnection(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		this.owner.audioService = (AudioService)((ServiceBinder)binder).getService();
		this.owner.serviceBound = true;

		if((this.owner.playlist != null) && (this.owner.audioService != null)) {
			Playlist servicePlaylist = this.owner.audioService.getPlaylist();

			if((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// Only this list's own playlist is taken over; another section's stays with the service.
				if(this.owner.playlist.matches(servicePlaylist)) {
					// Adopt the playlist the service already holds
					this.owner.playlist = servicePlaylist;
					this.owner.audioService.updatePlaylist();
					this.owner.audioService.playFrom(Audio2391.isCacheEnabled());
					Audio2391.isCacheEnabled();

					// Repointing the adapter makes the list view, the owner and the service share
					// one Playlist object.
					PlaylistAdapter pl = (PlaylistAdapter)this.owner.getListAdapter();
					if(pl != null) {
						pl.setPlaylist(servicePlaylist);
					}
				}
			}
			else {
				// This branch runs only for a null or empty service playlist. A non-empty playlist
				// that does not match skips both branches.
				this.owner.audioService.setPlaylist(this.owner.playlist);
				this.owner.audioService.updatePlaylist();
				this.owner.audioService.playFrom(Audio2391.isCacheEnabled());
			}

			Audio2391.isCacheEnabled();
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here. audioService keeps its last reference, unlike the cache
		// connection, which nulls its service.
		this.owner.serviceBound = false;
	}
}
