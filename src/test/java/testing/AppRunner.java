package testing;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, starting the app as Android does: the manifest's content providers
 * (the database, androidx.startup with Joda-Time's zone data, Firebase) are created before the
 * Application's onCreate. Robolectric has this switch on its test environment but leaves it off.
 */
public final class AppRunner extends RobolectricTestRunner {

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // The setter is looked up by name, so a renamed Robolectric method throws
        // NoSuchMethodException and fails every test.
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        // Must come before super.beforeTest, which sets up the application. Switched on later, the
        // providers would not be created before onCreate.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
