/*
 * Handles a tap on the action item: it stores the list's scroll position, starts the playlist
 * expander and reports the tap as consumed.
 */
package com.mivorio.dev1663.app30255;

import android.view.MenuItem;

final class Audio3679ActionMenuItemListener implements MenuItem.OnMenuItemClickListener {
    final Audio3679 activity;

    Audio3679ActionMenuItemListener(Audio3679 activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        activity.saveListPosition();
        activity.startPlaylistExpander();
        return true;
    }
}
