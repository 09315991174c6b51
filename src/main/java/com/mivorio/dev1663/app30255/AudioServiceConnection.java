/*
 * Handles binding to the audio service and stores the service on the activity. If the service has
 * no playlist, the activity's playlist is handed over and playback starts. If the service already
 * holds a matching playlist, the activity and its adapter adopt the service's instance. A
 * disconnect only clears the bound flag.
 */
package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
    implements ServiceConnection
{
    final Audio5015 activity;

    AudioServiceConnection(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The binder is assumed to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist lastActivePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as none, so the activity's playlist is
            // handed over.
            if ((lastActivePlaylist == null) || (lastActivePlaylist.size() == 0)) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.playFrom(Audio5015.getServiceFlags());
            } else if (activity.playlist.matches(lastActivePlaylist)) {
                // The service's own instance replaces the activity's, so both sides and the
                // adapter share a single playlist object.
                activity.playlist = lastActivePlaylist;
                PlaylistAdapter adapter;
                activity.audioService.updatePlaylist();
                activity.audioService.playFrom(Audio5015.getServiceFlags());
                Audio5015.getServiceFlags();
                 adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(lastActivePlaylist);
                }
            }

            Audio5015.getServiceFlags();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Only the flag is cleared; the activity keeps its reference to the service.
        activity.serviceBound = false;
    }
}
