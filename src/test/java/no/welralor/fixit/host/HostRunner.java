/*
 * Starts the test backend when the runner is built and has Robolectric's class loader leave the
 * backend's classes to the normal loader. The test code and the running servers then share the
 * same classes and state.
 */
package no.welralor.fixit.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Robolectric with the stand-in servers running and the app pointed at them; the servers stay outside the sandbox. */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            TestBackend.start();
        } catch (Exception e) {
            // A backend that cannot start fails the whole run as an initialization error.
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .doNotAcquireClass(TestBackend.class.getName())
                .doNotAcquireClass(TestBackend.Request.class.getName())
                .build();
    }
}
