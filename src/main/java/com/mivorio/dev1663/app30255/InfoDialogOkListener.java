/*
 * Any button press on the dialog clears the owner's showingTrackInfo flag, whichever button index
 * is passed.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class InfoDialogOkListener implements DialogInterface.OnClickListener {

	final Audio2391 owner;

	InfoDialogOkListener(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.owner.showingTrackInfo = false;
	}
}
