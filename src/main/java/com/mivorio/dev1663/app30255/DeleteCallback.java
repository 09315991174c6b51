/*
 * Handles the result of deleting one cached file. On success it clears the entry's cached flag,
 * sets its state back to READY and broadcasts the deletion with the path. On failure it broadcasts
 * an error message that names the path.
 */
package com.mivorio.dev1663.app30255;

final class DeleteCallback implements FileDeleteListener {
    final AudioCacheService service;
    final String key;
    final String path;

    DeleteCallback(AudioCacheService service, String key, String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    @Override
    public final void onDeleteResult(boolean success) {
        if (success) {
            service.cache.markCached(key, false);
            service.cache.setStatus(key, CacheState.READY);
            service.broadcastDeleted(key, path);
        } else {
            service.broadcastErrorMessage(key, "Unable to delete file: '" + path + "'");
        }
    }
}
