/*
 * On dialog cancel, stops the activity's playlist loader and playlist expander, then finishes the
 * activity.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
	ExitOnCancelListener(Audio2389 audio) {
		activity = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.stopPlaylistLoader();
		activity.stopPlaylistExpander();
		activity.finish();
	}

	private final Audio2389 activity;
}
