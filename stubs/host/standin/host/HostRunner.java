/*
 * Part of the host stand-in: the Robolectric runner that tests and the start command run the app
 * in. It keeps the stand-in backend (package standin.backend) and the Gson its data is made of
 * outside Robolectric's sandboxes, so that one server and its data serve every test class and
 * tests can read that data.
 */
package standin.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("standin.backend")
                .doNotAcquirePackage("com.google.gson")
                .build();
    }
}
