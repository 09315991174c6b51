/*
 * Receives PlaylistExpander results for Audio3679 and installs the expanded playlist. The playlist
 * keeps the activity's repeat and shuffle modes, is passed to the audio service, fills the list
 * and is saved for the next loader run. A playlist owned by another class is not shown, and the
 * loader is started again instead. Each handled broadcast removes the loading dialog and clears
 * playlistExpanderExecuted.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio3679ExpandedPlaylistReceiver extends BroadcastReceiver {

    public Audio3679ExpandedPlaylistReceiver(Audio3679 anActivity)
    {
        activity = anActivity;
    }

    final Audio3679 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if( "com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST_EXPANDED".equals( action ))
        {
            // Reattach the playlist only if the service has none or already uses this one
            boolean attachPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));

            // The modes and attachPlaylist are read before activity.playlist is replaced, so they
            // reflect the state before this broadcast.
            RepeatMode currentRepeatMode = activity.getRepeatMode();
            ShuffleMode currentShuffleMode = activity.getShuffleMode();

            Playlist expandedPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev1663.app30255.PlaylistExpander.PLAYLIST");
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                if (!activity.getClass().getName().equals(activity.playlist.getOwner())) 
                {
                    /*
                     * The playlist belongs to another activity, so load this activity's playlist again.
                     */
                    Intent loadPlaylistIntent = new Intent(activity, PlaylistLoader.class);
                    loadPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.FILENAME", "Audio3679_playlist.json");
                    // The maximum age is 0 while track info is showing, otherwise 86400000 ms (24
                    // hours), matching onCreate.
                    loadPlaylistIntent.putExtra("com.mivorio.dev1663.app30255.PlaylistLoader.MAX_AGE_MILLISECS", (activity.showingTrackInfo ? 0l : 86400000L));
                    activity.playlistLoaderExecuted = true;
                    activity.startService(loadPlaylistIntent);
                    activity.removeDialog(Audio3679.LOADING_DIALOG);
                    activity.playlistExpanderExecuted = false;
                    return;
                }

                activity.playlist.setRepeatMode(currentRepeatMode);
                activity.playlist.setShuffleMode(currentShuffleMode);
                activity.applyPlaylistToService(activity.playlist);
                activity.populateList(activity.getListView());
                // Saving uses the file name the loader is given, so later loads read this
                // playlist.
                activity.savePlaylistNow();
                if (attachPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            activity.removeDialog(Audio3679.LOADING_DIALOG);
            activity.playlistExpanderExecuted = false;
        }
        else if ("com.mivorio.dev1663.app30255.PlaylistExpander.ERROR".equals(action))
        {
            activity.removeDialog(Audio3679.LOADING_DIALOG);
            activity.playlistExpanderExecuted = false;
        }
    }
}
