/*
 * Runs the shared section tests against the Audio2392 activity, with the track-info string the
 * base class checks.
 */
package com.mivorio.dev1663.app30255;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio2392Test extends SectionTestBase {
    @Override
    Class<? extends Activity> type() {
        return Audio2392.class;
    }

    @Override
    String trackInfo() {
        return "Mivorio|Tones|2012";
    }
}
