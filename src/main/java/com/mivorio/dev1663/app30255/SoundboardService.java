/*
 * Plays soundboard clips as a started and bound service built on AudioService. onStartCommand maps
 * each incoming intent action to one playback call, and the action getters supply the same strings
 * to the base class. It changes two inherited behaviors: a play request while a clip is playing
 * first seeks the current player to 0, and audio focus is requested only when not already held.
 * The player event hooks are left empty, so only preparation updates state and the notification.
 */
package com.mivorio.dev1663.app30255;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
	static final int START = 1;
	
	static final int STOP = 2;
	
	@Override
	final int getStartCode() {
		return START;
	}

	@Override
	final int getStopCode() {
		return STOP;
	}

	@Override
	public final String getPlayAction() {
		return "com.mivorio.dev1663.app30255.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction() {
		return "com.mivorio.dev1663.app30255.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction() {
		return "com.mivorio.dev1663.app30255.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction() {
		return "com.mivorio.dev1663.app30255.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction() {
		return "com.mivorio.dev1663.app30255.soundboard.action.REWIND";
	}

	/**
	 * Handles all of the sound board actions.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if(action.equals("com.mivorio.dev1663.app30255.soundboard.action.PLAY")) {
			playFromIntent(intent);
		} else if(action.equals("com.mivorio.dev1663.app30255.soundboard.action.PAUSE")) {
			pause();
		} else if(action.equals("com.mivorio.dev1663.app30255.soundboard.action.SKIP")) {
			skip();
		} else if(action.equals("com.mivorio.dev1663.app30255.soundboard.action.STOP")) {
			stop();
		} else if(action.equals("com.mivorio.dev1663.app30255.soundboard.action.REWIND")) {
			rewind();
		} else if(action.equals("com.mivorio.dev1663.app30255.soundboard.action.URL")) {
			// The URL action has no getter, so this branch is the only place it is recognized.
			playFromUrl(intent);
		}
		// START_NOT_STICKY means that if the process is killed, the system does not recreate the
		// service until a new start intent arrives.
		return START_NOT_STICKY;
	}
	
	//
	// Service methods that handle bindings between clients
	//
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	final void playFromIntent(Intent intent) {
		// The seek only happens when the base player reports that it supports SEEK_TO, then the
		// base class handles the new request.
		if((state == PlaybackState.Playing) && (player != null) && 
				(player.canPerform(PlayerCommand.SEEK_TO))) {
			player.seekTo(0);
		}
		super.playFromIntent(intent);
	}

	@Override
	final void requestAudioFocus() {
		// The focus field changes only when the request succeeds; if there is no focusRequest or
		// it is refused, the field keeps its previous value.
		if((focus != AudioFocus.Focused) && (focusRequest != null) &&
				(focusRequest.requestFocus(AudioManager.STREAM_MUSIC))) {
			focus = AudioFocus.Focused;
		}
	}

	//
	// Inherited player listener methods
	//

	@Override
	protected final void onPlaybackStarted() {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// State is set to Playing before the notification and the onPlaybackPrepared hook run, so
		// code reached from them sees the clip as playing.
		setState(PlaybackState.Playing);
		showNotification(getTrackLabel() + " (playing)");
		
		onPlaybackPrepared();
	}

	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackReset() {
	}

	@Override
	protected final void onPlaybackEnded() {
	}

	@Override
	protected final void onPositionUpdate(String mediaSource, long position) {
	}

	@Override
	protected final void onTitleChanged(String title) {
	}
}
