/*
 * Receives a track-info result and fills the activity's track-info fields with it. It then
 * refreshes the view and opens dialog 2. A null result still opens the dialog, showing only the
 * title and description.
 */
package com.mivorio.dev1663.app30255;

final class ActivityTrackInfoListener
    implements OnTrackInfoListener
{
    final Audio5015 activity;
    final AudioItem item;

    ActivityTrackInfoListener(Audio5015 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        String meta = "";
        activity.removeDialog(3);

        Audio5015.resetTrackInfoState(activity);

        activity.trackInfoTitle = item.getTitle();

        // A null result gives empty artist, album and year instead of failing.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = meta;
            activity.trackInfoAlbum = meta;
            activity.trackInfoYear = meta;
        }

        // The stream block is always empty here, because it is only filled by stream-info results.
        activity.trackInfoShoutcast = meta;
        activity.trackInfoDescription = item.getDescription();

        // The view is refreshed after every field is assigned, and the flag is set before
        // showDialog so dismiss listeners can clear it.
        Audio5015.refreshTrackInfoView(activity);
        activity.showingTrackInfo = true;
        Audio5015.updateTrackInfoLayout(activity);
        activity.showDialog(2);
    }
}
