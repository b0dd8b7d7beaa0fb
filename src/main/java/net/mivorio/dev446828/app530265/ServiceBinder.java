/*
 * Returned from a service's onBind so that a client in the same process can reach the service
 * object directly.
 */
package net.mivorio.dev446828.app530265;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; the client casts getService() to the service it bound.
 */
final class ServiceBinder extends Binder {
    /**
     * Kept for the binder's lifetime, so the service stays reachable while a client holds the
     * binder.
     */
    private final Service service;

    ServiceBinder(Service service) {
        this.service = service;
    }

    Service getService() {
        return service;
    }
}
