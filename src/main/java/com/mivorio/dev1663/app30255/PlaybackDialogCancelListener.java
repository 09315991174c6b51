/*
 * Cancelling the dialog, by the back key or an outside touch, clears the owner's showingTrackInfo
 * flag.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class PlaybackDialogCancelListener implements DialogInterface.OnCancelListener {

	final Audio2391 owner;

	PlaybackDialogCancelListener(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.owner.showingTrackInfo = false;
	}
}
