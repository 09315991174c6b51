/*
 * Shows the track-info dialog for an item with only its title and description. Artist, album, year
 * and stream fields are blanked and the scroll offset is reset to the top. It first closes the
 * loading dialog and clears the task and pending item.
 */
package com.mivorio.dev1663.app30255;

final class ShowInfoDialogRunnable implements Runnable {
    final Audio2392 activity;
    final AudioItem item;

    ShowInfoDialogRunnable(Audio2392 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio2392.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio2392.DIALOG_TRACK_INFO);
    }
}
