/*
 * Callback for focus changes; canDuck is true only for a loss that allows ducking.
 */
package com.mivorio.dev1663.app30255;

public interface AudioFocusListener
{
  void onFocusLost(boolean canDuck);

  void onFocusGained();
}
