/*
 * Requests and releases audio focus through AudioManager and passes focus changes on to an
 * optional AudioFocusListener. The helper registers itself as the change callback, so the same
 * instance must be used to abandon focus. requestFocus and abandonFocus return true only when
 * AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.mivorio.dev1663.app30255;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper
  implements AudioManager.OnAudioFocusChangeListener
{
  AudioManager audioManager;
  AudioFocusListener listener;

  public AudioFocusHelper(Context ctx, AudioFocusListener l)
  {
    this.audioManager = ((AudioManager)ctx.getSystemService("audio"));
    this.listener = l;
  }

  public final boolean requestFocus(int duration)
  {
    // The duration argument is passed unchanged as the focus duration hint.
    int result = audioManager.requestAudioFocus(this, 3, duration);

    boolean out = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result;

    return out;
  }

  public final boolean abandonFocus()
  {
    boolean out = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);

    return out;
  }

  public final void onAudioFocusChange(int focusChange)
  {
    // Any focus change not listed below is ignored.
    switch (focusChange)
    {
    // Only a duckable loss reports canDuck true; transient and permanent losses report false.
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
      if (listener != null)
      {
        listener.onFocusLost(true);
      }
      break;
    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
    case AudioManager.AUDIOFOCUS_LOSS:
      if (listener != null)
      {
        listener.onFocusLost(false);
      }
      break;
    case AudioManager.AUDIOFOCUS_GAIN:
      if (listener != null)
      {
        listener.onFocusGained();
      }
    }
  }
}
