package com.mivorio.dev1663.app30255;

import android.app.Activity;

final class PlaybackStarter {
    /**
     * Gives the section screen its title.
     */
    static void applyTitle(Activity activity, String title) {
        activity.setTitle(title);
    }
}
