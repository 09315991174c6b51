/*
 * When its dialog is cancelled, cancels the owner's playlist loader and then its expander, and
 * only then finishes the activity.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final Audio2391 owner;

	FinishOnCancelListener(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		this.owner.cancelPlaylistLoader();
		this.owner.cancelPlaylistExpander();
		this.owner.finish();
	}
}
