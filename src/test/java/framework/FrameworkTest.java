/*
 * Tests DefaultComponentRegistry, LazyLoad and ClassUtils through their public calls: package
 * scans, registration with constructor injection, binding of ready instances, plain and deferred
 * lookups, and annotation search. It then tests the failures for missing classes, cycles, doubly
 * annotated classes and unannotated classes. Each test touches only its own nested fixtures.
 * assertMessage checks that a call throws a RuntimeException whose message contains a given
 * fragment.
 */
package framework;

import framework.annotations.Component;
import framework.annotations.Service;
import framework.lazyload.LazyLoad;
import framework.registry.DefaultComponentRegistry;
import framework.scanned.Scanned;
import framework.util.ClassUtils;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test per job, then the error paths they rest on. The registry's maps are static, so each
 * test has fixture classes of its own.
 */
class FrameworkTest {
    /**
     * JUnit makes a new test instance per method, so this is a new registry object each time,
     * though by the class comment the maps behind it persist.
     */
    private final DefaultComponentRegistry registry = new DefaultComponentRegistry();

    @Test
    void scanRegistersServicesBeforeComponentsInAscendingPriority() {
        registry.scanAndRegisterServices("framework.scanned");
        // Trace: services go first in priority order 1, 2, 3. FirstService needs LastService, so
        // LastService is built first and not again at its own turn. EarlyComponent comes last
        // despite priority -1 because components follow all services.
        assertEquals(List.of("LastService", "FirstService", "SecondService", "EarlyComponent"), Scanned.BUILT);
        // Passes only if the scan registered the component, since looking up a missing class
        // throws.
        registry.getService(Scanned.EarlyComponent.class);
    }

    @Service
    public static class Leaf {
    }

    @Component
    public static class Root {
        final Leaf leaf;

        public Root(Leaf leaf) {
            this.leaf = leaf;
        }
    }

    @Test
    void registerBuildsMissingDependenciesAndKeepsOneInstancePerClass() {
        // Leaf has not been registered yet, so registering Root must build a Leaf to pass to its
        // constructor.
        Root root = registry.registerService(Root.class);
        assertSame(root.leaf, registry.getService(Leaf.class));
        assertSame(root, registry.registerService(Root.class));
    }

    public static class Bound {
    }

    @Test
    void bindStoresTheInstanceAndAnExistingOneWins() {
        Bound first = new Bound();
        assertSame(first, registry.registerService(Bound.class, first));
        // The second instance is discarded; the call returns the one bound first.
        assertSame(first, registry.registerService(Bound.class, new Bound()));
        assertSame(first, registry.getService(Bound.class));
    }

    public static class Missing {
    }

    @Test
    void lookupOfAMissingClassThrows() {
        assertThrows(RuntimeException.class, () -> registry.getService(Missing.class));
        assertThrows(RuntimeException.class, () -> new LazyLoad<>(Missing.class, registry).getService());
    }

    @Service
    public static class Late {
    }

    @Test
    void lazyLoadLooksUpOnlyOnFirstUse() {
        // Late is still unregistered here, so this constructor must not look it up.
        LazyLoad<Late> lazy = new LazyLoad<>(Late.class, registry);
        Late late = registry.registerService(Late.class);
        assertSame(late, lazy.getService());
    }

    @Test
    void findsTheAnnotatedClassesUnderAPackage() {
        // Set equality, so EarlyComponent, a @Component, and Recorded, which is unannotated, must
        // both be absent.
        assertEquals(Set.of(Scanned.FirstService.class, Scanned.SecondService.class, Scanned.LastService.class),
                ClassUtils.findAllAnnotatedClasses("framework.scanned", Service.class));
    }

    @Service
    public static class CycleA {
        public CycleA(CycleB b) {
        }
    }

    @Service
    public static class CycleB {
        public CycleB(CycleA a) {
        }
    }

    @Service
    @Component
    public static class Both {
    }

    @Test
    void registerRefusesACycleAndAClassWithBothAnnotations() {
        // CycleA needs CycleB, which in turn needs CycleA.
        assertMessage("Circular dependency", () -> registry.registerService(CycleA.class));
        assertMessage("not both", () -> registry.registerService(Both.class));
    }

    public static class Plain {
    }

    @Service
    public static class NeedsPlain {
        final Plain plain;

        public NeedsPlain(Plain plain) {
            this.plain = plain;
        }
    }

    @Test
    void aClassWithNoAnnotationIsRefusedYetCanBeBoundAndInjected() {
        // Refused because of its dependency: Plain carries neither annotation and nothing is bound
        // for it yet.
        assertMessage("must use either", () -> registry.registerService(NeedsPlain.class));
        assertMessage("must use either", () -> registry.registerService(Plain.class));
        Plain plain = new Plain();
        assertSame(plain, registry.registerService(Plain.class, plain));
        // Once Plain is bound, the bound instance is injected rather than a new one built.
        assertSame(plain, registry.registerService(NeedsPlain.class).plain);
    }

    private static void assertMessage(String expected, Executable call) {
        assertTrue(assertThrows(RuntimeException.class, call).getMessage().contains(expected));
    }
}
