/*
 * Receives PlaylistLoader results for Audio3679. A loaded playlist owned by this activity class
 * gets the current repeat and shuffle modes, goes to the audio service and the list, and is saved
 * again. One owned by another class, or a PLAYLIST_NOT_LOADED answer, starts the expander instead.
 * An ERROR only clears playlistLoaderExecuted, leaving the list as it was.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio3679LoadedPlaylistReceiver extends BroadcastReceiver {

    public Audio3679LoadedPlaylistReceiver(Audio3679 anActivity)
    {
        activity = anActivity;
    }

    final Audio3679 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if( "com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_LOADED".equals( action ))
        {
            // Reattach the playlist only if the service has none or already uses this one
            boolean attachPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            RepeatMode currentRepeatMode = activity.getRepeatMode();
            ShuffleMode currentShuffleMode = activity.getShuffleMode();

            Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST");
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                if (!activity.getClass().getName().equals(activity.playlist.getOwner())) 
                {
                    /*
                     * The playlist belongs to another activity, so expand a new one.
                     */
                    activity.playlistLoaderExecuted = false;
                    activity.startPlaylistExpander();
                    // The expander's result updates the list.
                    return;
                }

                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setShuffleMode(currentShuffleMode);
                activity.applyPlaylistToService(activity.playlist);
                activity.populateList(activity.getListView());
                activity.savePlaylistNow();
                if (attachPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // Also reached when the playlist extra is missing, so such a load simply ends with the
            // list unchanged.
            activity.playlistLoaderExecuted = false;
        }
        else if ("com.mivorio.dev1663.app30255.PlaylistLoader.PLAYLIST_NOT_LOADED".equals(action))
        {
            activity.playlistLoaderExecuted = false;

            /*
             * Start the expander!
             */
            activity.startPlaylistExpander();
        }
        else if ("com.mivorio.dev1663.app30255.PlaylistLoader.ERROR".equals(action))
        {
            activity.playlistLoaderExecuted = false;
        }
    }
}
