/*
 * Handles a track-info result. It dismisses dialog 3, clears the loader task and pending item,
 * fills the track info fields and opens dialog 2. Title and description always come from the item;
 * artist, album and year come from the result.
 */
package com.mivorio.dev1663.app30255;

final class TrackInfoResultHandler implements OnTrackInfoListener {
    final Audio9735 activity;
    final AudioItem item;

    TrackInfoResultHandler(Audio9735 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.loaderTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with those three fields blank.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }
}
