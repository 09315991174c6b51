/*
 * Applies audio service broadcasts to the Audio3679 it was built with. State changes redraw the
 * list rows, position changes move the seek bar and time text, and now-playing and error
 * broadcasts refresh the title view. Position and now-playing updates run only while
 * activity.seekBar is non-null, and onStop ends them by clearing it. The receiver writes the
 * activity's fields directly, which relies on registerReceiver delivering on the main thread, as
 * it does without a handler.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/*
* Receive audio service broadcasts
*/
public class Audio3679AudioServiceReceiver extends BroadcastReceiver
{
   
   public Audio3679AudioServiceReceiver(Audio3679 anActivity)
   {
       activity = anActivity;
   }

    final Audio3679 activity;

    @Override
   public void onReceive(Context context, Intent intent) 
   {
        String action = intent.getAction();
        if( "com.mivorio.dev1663.app30255.broadcast.STATE_CHANGED".equals( action ))
        {
            String newState = intent.getStringExtra( "com.mivorio.dev1663.app30255.extra.STATE" );
            int playerType = intent.getIntExtra( "com.mivorio.dev1663.app30255.extra.PLAYER_TYPE", 0 );
            
            // notifyDataSetChanged makes the adapter rebind each visible row against the new
            // playback state.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if( listAdapter != null )
            {
                listAdapter.notifyDataSetChanged();
            }
        }
        else if( "com.mivorio.dev1663.app30255.broadcast.POSITION_CHANGED".equals( action ))
        {
            if (activity.seekBar != null)
            {
                // Passed to TimeFormatter.formatMillis, so the value is in milliseconds. A missing
                // extra gives 0.
                int seekPosition = intent.getIntExtra( "com.mivorio.dev1663.app30255.extra.SEEK_POSITION", 0 );
                activity.seekBar.setProgress( seekPosition);
                if (activity.currentTimeText == null) {
                    activity.currentTimeText = (TextView)activity.findViewById(R.id.time_current);
                }
                if (activity.currentTimeText != null) {
                    activity.currentTimeText.setText(TimeFormatter.formatMillis(seekPosition));
                }
            }
        }
        else if( "com.mivorio.dev1663.app30255.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ))
        {
            if (activity.seekBar != null)
            {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the service's own now-playing text, or to
                // no_track when no service is connected.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.audioService != null
                        ? activity.audioService.getNowPlayingText()
                        : activity.getString(R.string.no_track);
                }
                
                // The title view is looked up on every broadcast, so a reference dropped in onStop
                // or playTrack does not stop updates.
                activity.trackTitleText = (TextView)activity.findViewById(R.id.track_title);
                if (activity.trackTitleText != null)
                {
                    activity.trackTitleText.setText(nowPlaying);
                }
            }
        }
        
        else if( "com.mivorio.dev1663.app30255.broadcast.TRACK_CHANGED".equals( action ))
        {
        }

        else if ("com.mivorio.dev1663.app30255.broadcast.ERROR".equals(action))
        {
            if( activity.audioService != null )
            {
                activity.trackTitleText = (TextView)activity.findViewById(R.id.track_title);
                if (activity.trackTitleText != null)
                {
                    activity.trackTitleText.setText(activity.audioService.getNowPlayingText());
                }
            }
        }
        
    }
    
}
