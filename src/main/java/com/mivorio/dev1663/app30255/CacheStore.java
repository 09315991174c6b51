/*
 * Store of cache entries keyed by URI string. Callers read and update each entry's progress,
 * state, file path and cached flag, ask for its temp and download paths, and register a listener
 * for state changes.
 */
package com.mivorio.dev1663.app30255;

public interface CacheStore
{
  CacheItem getItem(String uri);

  String getCacheDirectory();

  void setListener(CacheListener listener);

  void setProgress(String uri, int progress);

  void setProgressStatus(String uri, int progress, CacheState status);

  void setStatus(String uri, CacheState status);

  void setFilePath(String uri, String filePath);

  void markCached(String uri, boolean cached);

  boolean hasItem(String uri);

  boolean isCached(String uri);

  CacheState getStatus(String uri);

  String getFilePath(String uri);

  String getTempPath(String uri);

  String getDownloadPath(String uri);
}
