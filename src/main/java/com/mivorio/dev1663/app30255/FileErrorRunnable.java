package com.mivorio.dev1663.app30255;

final class FileErrorRunnable implements Runnable {
    final Audio9735 activity;
    final AudioItem item;

    FileErrorRunnable(Audio9735 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the info dialog with title and description only when the file could not be read.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio9735.access$2800(activity);
        Audio9735.access$3200(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio9735.access$3000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
