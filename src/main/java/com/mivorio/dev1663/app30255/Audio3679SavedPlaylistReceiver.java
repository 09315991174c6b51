/*
 * Clears Audio3679's playlistSaverExecuted when PlaylistSaver reports either success or an error.
 * The flag saved in the instance state therefore shows a save in progress only while one is
 * outstanding. The result itself is not inspected.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio3679SavedPlaylistReceiver extends BroadcastReceiver {

    public Audio3679SavedPlaylistReceiver(Audio3679 anActivity)
    {
        activity = anActivity;
    }

    final Audio3679 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if( "com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.PLAYLIST_SAVED".equals(action)) {
            activity.playlistSaverExecuted = false;
        } else if ("com.mivorio.dev1663.app30255.PlaylistSaver.broadcast.ERROR".equals(action)) {
            activity.playlistSaverExecuted = false;
        }
    }
}
