/*
 * Holds the classes for the package scan test: four annotated subclasses of Recorded. Each adds
 * its runtime simple name to the shared BUILT list when constructed, so the test can read the
 * build order.
 */
package framework.scanned;

import framework.annotations.Component;
import framework.annotations.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixtures for the scan test alone; each records its simple name when built.
 */
public class Scanned {
    public static final List<String> BUILT = new ArrayList<>();

    public static class Recorded {
        public Recorded() {
            // getClass gives the runtime subclass, so each fixture records its own name rather
            // than Recorded.
            BUILT.add(getClass().getSimpleName());
        }
    }

    @Component(priority = -1)
    public static class EarlyComponent extends Recorded {
    }

    @Service(priority = 1)
    public static class FirstService extends Recorded {
        /**
         * The unused parameter makes FirstService depend on LastService even though FirstService
         * has the lower priority number.
         */
        public FirstService(LastService dependency) {
        }
    }

    @Service(priority = 2)
    public static class SecondService extends Recorded {
    }

    @Service(priority = 3)
    public static class LastService extends Recorded {
    }
}
