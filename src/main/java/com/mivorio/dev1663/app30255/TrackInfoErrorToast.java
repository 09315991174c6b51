/*
 * Removes dialog 3 and shows a long toast when track info cannot be fetched.
 */
package com.mivorio.dev1663.app30255;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Audio3679 activity;

    TrackInfoErrorToast(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, "Unable to get track info for that item.", 1).show();
    }
}
