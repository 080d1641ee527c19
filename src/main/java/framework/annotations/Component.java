/*
 * Runtime-visible class marker picked up by registry scanning; among @Component classes, lower
 * priority values register earlier.
 */
package framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
    int priority() default 0;
}
