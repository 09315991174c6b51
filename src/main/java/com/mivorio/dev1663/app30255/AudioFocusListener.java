package com.mivorio.dev1663.app30255;

public abstract interface AudioFocusListener
{
  /**
   * The flag is true when the loss allows ducking.
   */
  public abstract void onFocusLost(boolean paramBoolean);

  public abstract void onFocusGained();
}
