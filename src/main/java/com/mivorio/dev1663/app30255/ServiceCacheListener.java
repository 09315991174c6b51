/*
 * Passes cache state changes to the service: it broadcasts the new status, then notifies the
 * service's listener if one is set.
 */
package com.mivorio.dev1663.app30255;

final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStateChanged(String itemId, CacheState newState) {
        service.broadcastStatusChange(itemId, newState);
        if (service.listener != null) {
            service.listener.onStateChanged(itemId, newState);
        }
    }
}
