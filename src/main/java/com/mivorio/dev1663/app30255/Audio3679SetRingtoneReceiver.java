/*
 * Receives SetRingtoneService answers for Audio3679 while onStart has it registered. On
 * RINGTONE_SET it reads the audio item, the ringtone type (defaulting to TYPE_RINGTONE when the
 * extra is absent) and the destination file name from the intent. ERROR broadcasts are matched and
 * take no action.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

public class Audio3679SetRingtoneReceiver extends BroadcastReceiver {

    public Audio3679SetRingtoneReceiver(Audio3679 anActivity)
    {
        activity = anActivity;
    }

    final Audio3679 activity;

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        String action = intent.getAction();
        if( "com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_SET".equals( action ))
        {
            AudioItem playItem = intent.getParcelableExtra("com.mivorio.dev1663.app30255.SetRingtoneService.AUDIO_ITEM");
            int ringtoneType = intent.getIntExtra("com.mivorio.dev1663.app30255.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
            String destFile = intent.getStringExtra("RINGTONE_FILE");

        }
        else if( "com.mivorio.dev1663.app30255.SetRingtoneService.ERROR".equals( action ))
        {
        }
    }
}
