/*
 * Runs a Reflections scan of the given package and returns the types carrying the given
 * annotation; the class offers only this static helper.
 */
package framework.util;

import java.lang.annotation.Annotation;
import java.util.Set;

import org.reflections.Reflections;

public final class ClassUtils {
    public static Set<Class<?>> findAllAnnotatedClasses(String packageToScan, Class<? extends Annotation> annotation) {
        Reflections reflections = new Reflections(packageToScan);
        return reflections.getTypesAnnotatedWith(annotation);
    }

    /**
     * Throws even when invoked reflectively, so no instance can be created.
     */
    private ClassUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
