/*
 * Opens a URI in any app that views it and falls back to a second URI when none does.
 */
package com.mivorio.dev1663.app30255;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class UrlLauncher {
    /**
     * Views uri; when no app takes it, views fallbackUri instead.
     */
    static void open(Context context, String uri, String fallbackUri) {
        try {
            view(context, uri);
        } catch (ActivityNotFoundException e) {
            // This second attempt is not caught, so if no app takes the fallback either, its
            // ActivityNotFoundException reaches the caller.
            view(context, fallbackUri);
        }
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Android needs FLAG_ACTIVITY_NEW_TASK when a non-Activity context starts an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
