/*
 * For the Audio2389 screen, any button on the dialog clears that activity's showingTrackInfo flag,
 * whichever button was pressed.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class PlaybackDialogOkListener implements DialogInterface.OnClickListener {

	final Audio2389 owner;

	PlaybackDialogOkListener(Audio2389 audio) {
		this.owner = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.owner.showingTrackInfo = false;
	}
}
