/*
 * Runtime-visible class marker picked up by registry scanning; every @Service class registers
 * before any @Component class, lowest priority first.
 */
package framework.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service {
    int priority() default 0;
}
