package com.mivorio.dev1663.app30255;

/**
 * Cache entries are keyed by item id, the same id used by AudioItem.
 */
public interface CacheStore
{
  public abstract CacheItem getItem(String paramString);

  public abstract String getCacheDirectory();

  public abstract void setListener(CacheListener paramCacheListener);

  public abstract void setProgress(String paramString, int paramInt);

  public abstract void setProgressStatus(String paramString, int paramInt, CacheState paramCacheState);

  public abstract void setStatus(String paramString, CacheState paramCacheState);

  public abstract void setFilePath(String paramString1, String paramString2);

  public abstract void markCached(String paramString, boolean paramBoolean);

  public abstract boolean hasItem(String paramString);

  public abstract boolean isCached(String paramString);

  public abstract CacheState getStatus(String paramString);

  public abstract String getFilePath(String paramString);

  public abstract String getTempPath(String paramString);

  public abstract String getDownloadPath(String paramString);
}
