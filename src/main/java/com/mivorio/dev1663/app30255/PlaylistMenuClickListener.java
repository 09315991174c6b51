/*
 * Saves the list position and expands the playlist when the menu item is clicked; the click is
 * consumed.
 */
package com.mivorio.dev1663.app30255;

import android.view.MenuItem;

final class PlaylistMenuClickListener
    implements MenuItem.OnMenuItemClickListener
{
    final Audio9735 activity;

    PlaylistMenuClickListener(Audio9735 playlistpage)
    {
        activity = playlistpage;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuitem)
    {
        activity.saveListPosition();
        activity.expandPlaylist();
        return true;
    }
}
