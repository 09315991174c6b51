/*
 * Cancelling the dialog aborts the pending item task with interruption, forgets the requested item
 * and the task, and removes dialog 3.
 */
package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

final class PlaybackDialogCancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio2391 owner;

	PlaybackDialogCancelTaskListener(Audio2391 audio) {
		this.owner = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		// The track and stream callbacks null itemTask, so a cancel after a result has arrived, or
		// a second cancel, does nothing.
		if(this.owner.itemTask != null) {
			this.owner.itemTask.cancel(true);
			this.owner.trackInfoItem = null;
			this.owner.itemTask = null;
			this.owner.removeDialog(3);
		}
	}
}
