/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. It leaves itemTask and
 * trackInfoItem unchanged.
 */
package com.mivorio.dev1663.app30255;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

	final Audio2391 owner;

	TrackInfoErrorTask(Audio2391 audio) {
		this.owner = audio;
	}

	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
