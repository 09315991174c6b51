/*
 * Makes the activity's current time text blink when posted repeatedly, keeping the shown or hidden
 * state in the activity's ignoreErrors field.
 */
package com.mivorio.dev1663.app30255;

import android.view.View;

final class Audio3679ProgressVisibilityRunnable implements Runnable {
    final Audio3679 activity;

    Audio3679ProgressVisibilityRunnable(Audio3679 activity) {
        this.activity = activity;
    }

    // Toggles the time text between visible and invisible on each run.
    @Override
    public final void run() {
        if (activity.currentTimeText != null) {
            // A true flag shows the text; the flag is then inverted, so the next run hides it.
            // Nothing happens until the text view exists.
            if (activity.ignoreErrors) {
                activity.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeText.setVisibility(View.INVISIBLE);
            }
            activity.ignoreErrors = !activity.ignoreErrors;
        }
    }
}
