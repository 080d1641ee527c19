/*
 * Defers the registry lookup until getService is first called, so the holder can be created before
 * the service exists. A found instance is cached and later calls skip the registry; a null result
 * throws instead of being returned.
 */
package framework.lazyload;

import framework.registry.ComponentRegistry;

public class LazyLoad<T> {

    private final Class<T> serviceClass;
    private final ComponentRegistry componentRegistry;
    private T service;

    public T getService() {
        if (service == null) {
            service = componentRegistry.getService(serviceClass);
        }
        if (service == null) {
            throw new RuntimeException(
                    "Service instance not found for class: "
                            + serviceClass.getSimpleName()
            );
        }
        return service;
    }

    public LazyLoad(Class<T> serviceClass, ComponentRegistry componentRegistry) {
        this.serviceClass = serviceClass;
        this.componentRegistry = componentRegistry;
    }
}
