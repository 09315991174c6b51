/*
 * Receives audio cache service broadcasts for an Audio3679 held in a package-visible field, and
 * onReceive only copies that field into a local.
 */
package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
* Receive audio cache service broadcasts
*/
public class Audio3679AudioCacheServiceReceiver extends BroadcastReceiver
{

    Audio3679 activity;

   @Override
   public void onReceive(Context context, Intent intent) 
   {
        Audio3679 activity = this.activity;
   }
    
}
