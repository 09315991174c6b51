/*
 * Takes a file's tag data and writes it into the Audio2392 activity's track-info fields, then
 * swaps the getting-info dialog for the info dialog. A null result still shows the dialog, with
 * artist, album and year as "". The stream status text is always cleared, because these tracks
 * carry no stream status.
 */
package com.mivorio.dev1663.app30255;

final class TrackInfoHandler implements OnTrackInfoListener {
    final Audio2392 activity;
    final AudioItem item;

    TrackInfoHandler(Audio2392 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio2392.DIALOG_GETTING_TRACK_INFO);
        // Drops the finished task so a later request can start a new one.
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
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
        activity.pendingItem = null;
        activity.showDialog(Audio2392.DIALOG_TRACK_INFO);
    }
}
