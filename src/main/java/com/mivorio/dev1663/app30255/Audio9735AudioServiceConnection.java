/*
 * Handles binding to the audio service and reconciles playlists. The service gets the activity's
 * playlist when it has none, or the activity adopts the service's copy when the two match. In both
 * cases the service refreshes its playlist and plays with the activity's cache setting.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio9735AudioServiceConnection implements ServiceConnection {
    final Audio9735 activity;

    Audio9735AudioServiceConnection(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        activity.audioService = (AudioService)binder.getService();
        activity.serviceBound = true;
        // Without an activity playlist, the service is only stored and marked bound.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's list, which the
            // service takes up with the activity's cache setting.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.playFrom(Audio9735.isCacheEnabled());
            } else if (activity.playlist.matches(servicePlaylist)) {
                // On a match, the service's instance replaces the activity's, and the adapter is
                // pointed at it so both use one object. A playlist that differs is left as it is.
                activity.playlist = servicePlaylist;
                activity.audioService.updatePlaylist();
                activity.audioService.playFrom(Audio9735.isCacheEnabled());
                Audio9735.isCacheEnabled();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activity.playlist);
                }
            }
            Audio9735.isCacheEnabled();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
    }
}
