/*
 * Shows the track-info dialog with only the item's title and description, with the metadata fields
 * left empty.
 */
package com.mivorio.dev1663.app30255;

final class ActivityEmptyInfoRunnable
    implements Runnable
{
    final Audio5015 activity;
    final AudioItem item;

    ActivityEmptyInfoRunnable(Audio5015 activity, AudioItem audioItem)
    {
        this.activity = activity;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        String meta = "";
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        activity.removeDialog(3);
        Audio5015.resetTrackInfoState(activity);
        Audio5015.updateTrackInfoLayout(activity);

        // All fields are set before refreshTrackInfoView, so the view reads the new values and not
        // stale ones.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = meta;
        activity.trackInfoAlbum = meta;
        activity.trackInfoYear = meta;
        activity.trackInfoShoutcast = meta;
        activity.trackInfoDescription = item.getDescription();

        Audio5015.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
