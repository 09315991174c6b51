/*
 * Receives a track-info result and fills the Audio3679 activity's fields with it. It clears the
 * pending task and item and opens dialog 2. A null result leaves artist, album and year empty.
 */
package com.mivorio.dev1663.app30255;

final class TrackInfoListener implements OnTrackInfoListener {
    final Audio3679 activity;
    final AudioItem item;

    TrackInfoListener(Audio3679 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        String str = "";
        this.activity.removeDialog(3);
        // The task reference is cleared first, so this result ends the pending lookup.
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result gives empty metadata but still opens the dialog with the title and
        // description.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        } else {
            this.activity.trackInfoArtist = str;
            this.activity.trackInfoAlbum = str;
            this.activity.trackInfoYear = str;
        }
        this.activity.trackInfoShoutcast = str;
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll position is reset, so the new info opens at the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoItem = null;
        this.activity.showDialog(2);
    }
}
