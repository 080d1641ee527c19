/*
 * Shows the registry in use. Three nested classes form a chain: Printer needs Greeter, and Greeter
 * needs Names. Each constructor appends its name to BUILT, so the order of construction can be
 * printed. main makes a LazyLoad before anything is registered, scans the package, then prints
 * lookups, an identity check and a class search.
 */
package example;

import framework.annotations.Component;
import framework.annotations.Service;
import framework.lazyload.LazyLoad;
import framework.registry.DefaultComponentRegistry;
import framework.util.ClassUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What a caller writes: annotated classes, a package scan, lookups, a lazy lookup and a class search.
 */
public class Example {
    /**
     * Static and never cleared here, so it holds every construction made since the class was
     * loaded.
     */
    static final List<String> BUILT = new ArrayList<>();

    @Service(priority = 2)
    public static class Names {
        public Names() {
            BUILT.add("Names");
        }

        public String next() {
            return "world";
        }
    }

    /**
     * Priority 1 sorts ahead of Names at 2, yet this constructor needs a Names, so the printed
     * order shows whether a dependency is built before its own priority turn.
     */
    @Service(priority = 1)
    public static class Greeter {
        private final Names names;

        public Greeter(Names names) {
            this.names = names;
            BUILT.add("Greeter");
        }

        public String greet() {
            return "Hello, " + names.next();
        }
    }

    @Component(priority = 0)
    public static class Printer {
        /**
         * The Greeter argument is not kept; it only forces a Greeter to exist before a Printer can
         * be built.
         */
        public Printer(Greeter greeter) {
            BUILT.add("Printer");
        }
    }

    public static void main(String[] args) {
        DefaultComponentRegistry registry = new DefaultComponentRegistry();
        // Made while nothing is registered, so it can only succeed if the lookup waits until its
        // getService call below.
        LazyLoad<Greeter> lazyGreeter = new LazyLoad<>(Greeter.class, registry);
        registry.scanAndRegisterServices("example");
        System.out.println("built in order: " + BUILT);
        System.out.println("getService(Greeter): " + registry.getService(Greeter.class).greet());
        // Prints true only if registering a class already present hands back the instance already
        // held.
        System.out.println("same Printer again: " + (registry.getService(Printer.class) == registry.registerService(Printer.class)));
        System.out.println("LazyLoad made before the scan: " + lazyGreeter.getService().greet());
        System.out.println("@Service classes: " + ClassUtils.findAllAnnotatedClasses("example", Service.class));
    }
}
