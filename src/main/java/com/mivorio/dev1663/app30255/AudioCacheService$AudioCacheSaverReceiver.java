package com.mivorio.dev1663.app30255;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ends the tracked save and then starts any load that was waiting for it, as set up by
 * setPendingFile. A load waits only for the save to finish, not for it to succeed.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.SAVED".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename != null && filename.equals(this.service.currentSaveFile)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.currentSaveFile = "";
                // The pending load also runs after a cancelled or failed save, so switching files
                // never stays blocked.
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    // loadCache already clears pendingFile; clearing it again here covers the case
                    // where loadCache returned early because the file was already loading.
                    this.service.pendingFile = "";
                }
            }
        }
        else if ("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.CANCELLED".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename != null && filename.equals(this.service.currentSaveFile)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.currentSaveFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
        else if ("com.mivorio.dev1663.app30255.AudioCacheSaver.broadcast.ERROR".equals(action))
        {
            final String filename = intent.getStringExtra("com.mivorio.dev1663.app30255.extra.FILENAME");
            if (filename != null && filename.equals(this.service.currentSaveFile)) {
                this.service.broadcastEmptyError();
                this.service.saving = false;
                this.service.currentSaveFile = "";
                if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
                    this.service.loadCache(this.service.pendingFile);
                    this.service.pendingFile = "";
                }
            }
        }
    }
}
