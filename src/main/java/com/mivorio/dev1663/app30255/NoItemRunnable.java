/*
 * Dismisses dialog 3 and shows a long toast saying no track info was found; unlike the other
 * result paths it leaves the loader task and pending item set.
 */
package com.mivorio.dev1663.app30255;

import android.widget.Toast;

final class NoItemRunnable implements Runnable {
    final Audio9735 activity;

    NoItemRunnable(Audio9735 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, (CharSequence)"Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
