package com.mivorio.dev1663.app30255;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service, then either gives it this playlist or adopts the one it already holds.
 */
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
        activity.audioService = (AudioService) ((ServiceBinder) binder).a();
        activity.serviceBound = true;
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist lastActivePlaylist = activity.audioService.s();
            // A service holding no playlist, or an empty one, gets this activity's playlist.
            if ((lastActivePlaylist == null) || (lastActivePlaylist.c() == 0)) {
                activity.audioService.a(activity.playlist);
                activity.audioService.b();
                activity.audioService.b(Audio5015.getServiceFlags());
            } else if (activity.playlist.a(lastActivePlaylist)) {
                activity.playlist = lastActivePlaylist;
                PlaylistAdapter adapter;
                activity.audioService.b();
                activity.audioService.b(Audio5015.getServiceFlags());
                Audio5015.getServiceFlags();
                 adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.a(lastActivePlaylist);
                }
            }

            Audio5015.getServiceFlags();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // Only the bound flag is cleared; the service reference is kept.
        activity.serviceBound = false;
    }
}
