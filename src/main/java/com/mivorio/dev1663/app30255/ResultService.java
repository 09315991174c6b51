package com.mivorio.dev1663.app30255;

import android.app.IntentService;
import android.content.Intent;

/**
 * A service that does one job per intent on its worker thread and answers with one broadcast. Its
 * ".action.CANCEL" intent drops the work in flight and what is queued: no answer is sent for them.
 */
abstract class ResultService extends IntentService {
    private volatile boolean cancelled;

    ResultService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null && intent.getAction().endsWith(".action.CANCEL")) {
            cancelled = true;
            stopSelf();
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** Sends the answer to this app's receivers, unless the work was cancelled. */
    final void answer(Intent result) {
        if (!cancelled) {
            result.setPackage(getPackageName());
            sendBroadcast(result);
        }
    }
}
