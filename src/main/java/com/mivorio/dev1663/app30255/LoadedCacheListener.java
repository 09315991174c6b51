/*
 * Passes cache state changes to the service that owns the receiver: it broadcasts the new status,
 * then notifies the service's listener if one is set.
 */
package com.mivorio.dev1663.app30255;

final class LoadedCacheListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStateChanged(String itemId, CacheState newState) {
        receiver.service.broadcastStatusChange(itemId, newState);
        if (receiver.service.listener != null) {
            receiver.service.listener.onStateChanged(itemId, newState);
        }
    }
}
