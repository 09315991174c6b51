/*
 * Dismisses dialog 3, clears the loader task and pending item, and opens dialog 2 showing only the
 * item's title and description. Artist, album, year and shoutcast are blanked and the scroll
 * offset is reset, so nothing from an earlier item remains.
 */
package com.mivorio.dev1663.app30255;

final class FileErrorRunnable implements Runnable {
    final Audio9735 activity;
    final AudioItem item;

    FileErrorRunnable(Audio9735 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.loaderTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
