/*
 * Binds the activity to the playback service and reconciles their playlists. A service with no
 * playlist or an empty one takes the activity's playlist. A service already holding a matching
 * playlist gives its own instance back to the activity and the adapter, so all three share one
 * Playlist object. In both cases, the service is told to update and playFrom is called with
 * Audio3679.isCacheEnabled(). A service holding a playlist that does not match is left as it is.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio3679PlayerServiceConnection implements ServiceConnection {
    final Audio3679 activity;

    Audio3679PlayerServiceConnection(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        // serviceBound is set even when the playlist checks below are skipped because the activity
        // has no playlist yet.
        activity.serviceBound = true;
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist servicePlaylist = activity.audioService.getPlaylist();
            // If the service has no playlist or an empty one, it takes this activity's playlist
            // with the activity's cache setting.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.playFrom(Audio3679.isCacheEnabled());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // After this line, index changes the service makes to its playlist show in this
                // activity's list, because both hold the same object.
                activity.playlist = servicePlaylist;
                activity.audioService.updatePlaylist();
                activity.audioService.playFrom(Audio3679.isCacheEnabled());
                Audio3679.isCacheEnabled();
                final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio3679.isCacheEnabled();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
