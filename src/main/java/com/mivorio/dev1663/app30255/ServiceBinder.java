package com.mivorio.dev1663.app30255;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
final class ServiceBinder extends Binder {
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
