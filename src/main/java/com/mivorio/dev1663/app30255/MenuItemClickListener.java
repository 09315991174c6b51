/*
 * Saves the list position, then redraws the playlist view when the menu item is clicked.
 */
package com.mivorio.dev1663.app30255;

import android.view.MenuItem;

final class MenuItemClickListener
    implements MenuItem.OnMenuItemClickListener
{
    final Audio5015 activity;

    MenuItemClickListener(Audio5015 activity)
    {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem)
    {
        activity.saveListPosition();
        Audio5015.refreshPlaylistView(activity);
        // Returning true consumes the click, so no other handling follows.
        return true;
    }
}
