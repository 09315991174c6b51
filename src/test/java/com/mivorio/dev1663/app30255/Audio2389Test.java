/*
 * Runs the shared section tests against the Audio2389 activity, with the track-info string the
 * base class checks.
 */
package com.mivorio.dev1663.app30255;

import android.app.Activity;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio2389Test extends SectionTestBase {
    @Override
    Class<? extends Activity> type() {
        return Audio2389.class;
    }

    @Override
    String trackInfo() {
        return "Mivorio|Chimes|2010";
    }
}
