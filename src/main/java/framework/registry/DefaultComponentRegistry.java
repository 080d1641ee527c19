/*
 * Keeps one instance per class in static maps shared by every registry object, and builds
 * instances by constructor injection. Scanning finds @Service classes, then @Component classes,
 * orders each group by ascending priority and registers each one. Registering first looks the
 * class up and constructs it only when absent. Construction resolves each constructor parameter
 * the same way, recursing through registerService, while a set of classes under construction turns
 * a dependency cycle into an exception.
 */
package framework.registry;

import framework.annotations.Component;
import framework.annotations.Service;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;

public class DefaultComponentRegistry implements ComponentRegistry {

    private static final List<Class<? extends Annotation>> SERVICE_ANNOTATION_CLASSES = Arrays.asList(Service.class, Component.class);
    private static final Map<Class<?>, Object> REGISTERED_SERVICES = new HashMap<>();
    /**
     * Classes whose construction is in progress through registerService; meeting one of them again
     * means a dependency cycle.
     */
    private static final Set<Class<?>> CURRENTLY_AUTO_INSTANCING_SERVICES = new HashSet<>();

    /**
     * Returns whether clazz carries one of the two annotations, false for neither, and throws if
     * both are present, so it also acts as validation.
     */
    private boolean checkCorrectComponentDeclaration(Class<?> clazz) {
        boolean found = false;
        for (Class<? extends Annotation> annotation : SERVICE_ANNOTATION_CLASSES) {
            if (clazz.isAnnotationPresent(annotation)) {
                if (found) {
                    throw new RuntimeException("Invalid component declaration for class: " + clazz.getSimpleName() + ". Use either @Service or @Component, not both.");
                }
                found = true;
            }
        }
        return found;
    }

    @Override
    public void scanAndRegisterServices(String basePackage) {
        Reflections reflections = new Reflections(basePackage);
        for (Class<? extends Annotation> annotation : SERVICE_ANNOTATION_CLASSES) {
            Set<Class<?>> annotatedClasses = reflections.getTypesAnnotatedWith(annotation);
            // Example: a @Service with priority 10 registers before a @Component with priority 0,
            // because the groups run in list order. A class already built as another's dependency
            // is simply returned by getService.
            sortServiceClassesByPriority(annotatedClasses)
                    .stream()
                    .filter(this::checkCorrectComponentDeclaration)
                    .forEach(this::registerService);
        }
    }

    @Override
    public <T> T registerService(Class<T> clazz) {
        // Example cycle: A needs B and B needs A. Building A marks A, resolving B marks B, and
        // resolving A inside B finds A marked and throws here.
        if (CURRENTLY_AUTO_INSTANCING_SERVICES.contains(clazz)) {
            throw new RuntimeException("Circular dependency detected for class: " + clazz.getSimpleName());
        }
        try {
            // An already registered instance is returned unchanged; any lookup failure, including
            // a type mismatch, falls through to construction.
            return getService(clazz);
        } catch (Exception ex) {
            // Only annotated classes may be auto-constructed, so an unannotated constructor
            // parameter type fails here.
            if (!checkCorrectComponentDeclaration(clazz)) {
                throw new RuntimeException("Invalid component declaration for class: " + clazz.getSimpleName() + ". You must use either @Service or @Component annotation.");
            }
            CURRENTLY_AUTO_INSTANCING_SERVICES.add(clazz);
            try {
                T serviceInstance = initializeService(clazz);
                // Stored only after the constructor returns, so a failed construction leaves
                // nothing registered.
                REGISTERED_SERVICES.put(clazz, serviceInstance);
                return serviceInstance;
            } finally {
                // Unmarked even when construction fails, so a later attempt is not taken for a cycle.
                CURRENTLY_AUTO_INSTANCING_SERVICES.remove(clazz);
            }
        }
    }

    @Override
    public <T> T registerService(Class<T> clazz, T instance) {
        if (CURRENTLY_AUTO_INSTANCING_SERVICES.contains(clazz)) {
            throw new RuntimeException("Circular dependency detected for class: " + clazz.getSimpleName());
        }

        try {
            // If clazz is already registered, the existing instance wins and the supplied one is
            // ignored. Passing null stores null, which getService reports as not found, so a later
            // call can replace it.
            return getService(clazz);
        } catch (Exception ex) {
            REGISTERED_SERVICES.put(clazz, instance);
            return clazz.cast(instance);
        }
    }

    @Override
    public <T> T getService(Class<T> clazz) {
        // A missing entry and a stored null are handled the same way.
        Object instance = REGISTERED_SERVICES.get(clazz);
        if (instance == null) {
            throw new RuntimeException(" Service instance not found for class: " + clazz.getSimpleName());
        }
        if (clazz.isInstance(instance)) {
            return clazz.cast(instance);
        } else {
            throw new RuntimeException("Service instance found, but its class does not match the requested class: " + clazz.getSimpleName());
        }
    }

    private <T> T initializeService(Class<T> clazz) {
        // Only the first declared constructor is used; every path below returns or throws.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            // A no-argument constructor is invoked directly; without setAccessible, a private one
            // fails with a wrapped IllegalAccessException.
            if (constructor.getParameterCount() <= 0) {
                try {
                    return clazz.cast(constructor.newInstance());
                } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }

            Class<?> [] parameterTypes = constructor.getParameterTypes();
            Object [] args = new Object[parameterTypes.length];

            for (int i = 0; i < parameterTypes.length; i++) {
                try {
                    // Each parameter is resolved by its type: the registered instance if present,
                    // otherwise built recursively, which throws on cycles or unannotated types.
                    args[i] = getService(parameterTypes[i]);
                } catch (RuntimeException exception) {
                    args[i] = registerService(parameterTypes[i]);
                }
            }

            try {
                return clazz.cast(constructor.newInstance(args));
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }

        // Reached only when the class declares no constructors at all, such as an interface.
        throw new RuntimeException("No suitable constructor found for autowiring");
    }

    private List<Class<?>> sortServiceClassesByPriority(Set<Class<?>> serviceClasses) {
        List<Class<?>> sortedClasses = new ArrayList<>(serviceClasses);
        // Ascending order puts lower priority values first; the declaration check here throws for
        // a class carrying both annotations.
        sortedClasses.sort((c1, c2) -> {
            if (!checkCorrectComponentDeclaration(c1)) {
                return 0;
            }
            int priority1 = getPriority(c1);
            int priority2 = getPriority(c2);
            return Integer.compare(priority1, priority2);
        });
        return sortedClasses;
    }

    /**
     * Returns the priority of the first listed annotation present, or 0 when neither is.
     */
    private int getPriority(Class<?> clazz) {
        for (Class<? extends Annotation> annotation : SERVICE_ANNOTATION_CLASSES) {
            if (clazz.isAnnotationPresent(annotation)) {
                return extractPriorityFromAnnotation(clazz.getAnnotation(annotation));
            }
        }
        return 0;
    }

    private int extractPriorityFromAnnotation(Annotation annotation) {
        try {
            // Looked up on the annotation's runtime implementation class, so one method serves
            // both annotation types, which share no supertype declaring priority.
            Method priorityMethod = annotation.getClass().getDeclaredMethod("priority");
            return (int) priorityMethod.invoke(annotation);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Error getting priority from annotation", e);
        }
    }
}
