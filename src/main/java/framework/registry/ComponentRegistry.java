/*
 * Contract for constructing, supplying, looking up and package-scanning single service instances
 * keyed by their class.
 */
package framework.registry;

public interface ComponentRegistry {
    <T> T registerService(Class<T> clazz);
    <T> T registerService(Class<T> clazz, T service);
    <T> T getService(Class<T> clazz);
    void scanAndRegisterServices(String packageName);
}
