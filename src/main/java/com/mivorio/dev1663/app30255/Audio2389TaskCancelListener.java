package com.mivorio.dev1663.app30255;

import android.content.DialogInterface;

/**
 * Cancelling the dialog stops a running info task and clears pendingItem, infoTask and dialog 3.
 */
final class Audio2389TaskCancelListener implements DialogInterface.OnCancelListener {
	Audio2389TaskCancelListener(Audio2389 audio) {
		activity = audio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task, a cancel does nothing, so repeated cancels are harmless.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.pendingItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}

	private final Audio2389 activity;
}
