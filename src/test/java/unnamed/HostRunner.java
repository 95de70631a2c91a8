package unnamed;

import java.io.File;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class in MicroEmulator's MIDlet class loader, so the MIDlet's classes are rewritten
 * as the host rewrites them when it runs the MIDlet (resource reads go through the host).
 */
public class HostRunner extends BlockJUnit4ClassRunner {

    /**
     * One loader for all test classes, so MIDlet classes and Host's statics are loaded once.
     */
    private static MIDletClassLoader loader;

    public HostRunner(Class<?> test) throws Exception {
        super(load(test));
    }

    private static synchronized Class<?> load(Class<?> test) throws Exception {
        if (loader == null) {
            loader = new MIDletClassLoader(HostRunner.class.getClassLoader()) {
                public boolean classLoadByParent(String name) {
                    // Only the game's and the tests' classes go through the MIDlet loader. JUnit
                    // and the emulator come from the parent, so both sides share one copy of their
                    // types.
                    return !name.startsWith("unnamed.");
                }
            };
            MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
            config.setDelegationType("delegating");
            config.addAppClassPath(path(App.class));
            config.addAppClassPath(path(test));
            loader.configure(config, true);
            // Resource reads made through the emulator use this loader as well.
            MIDletResourceLoader.classLoader = loader;
        }
        // The test class is loaded here, so its uses of App and Game reach the loader's classes.
        return loader.loadClass(test.getName());
    }

    private static String path(Class<?> type) throws Exception {
        return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
}
