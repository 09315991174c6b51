/*
 * Callback that receives an item id and its new cache state when a cache reports a change.
 */
package com.mivorio.dev1663.app30255;

public interface CacheListener
{
  void onStateChanged(String itemId, CacheState newState);
}
