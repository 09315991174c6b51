/*
 * Clears the activity's track-info flag when the dialog is cancelled, so the activity no longer
 * records it as showing.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
	CancelFlagListener(Audio2389 audio) {
		activity = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

	private final Audio2389 activity;
}
