/* Stand-in for the host workflow environment: its start. It starts Equinox with Felix SCR on the
 * bundle folders the build assembles, then runs one console command line or the workbench. */
package de.cynolin.standin.launcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.osgi.service.runnable.ApplicationLauncher;
import org.eclipse.osgi.service.runnable.ParameterizedRunnable;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Usage: {@code java -jar cmdows-launcher.jar <console command line>} runs one command, for example
 * {@code cmdows import file.xml} or {@code help}; {@code java -jar cmdows-launcher.jar --gui} starts
 * the workbench and opens the import wizard. The exit status is the command's or the workbench's.
 * <p>
 * System properties: "cynolin.bundles" lists the bundle folders (default: the folders the build
 * assembles beside this jar), "cynolin.workspace" the workspace folder of the workbench (default:
 * "workspace"), "cynolin.tools" the file of integrated tools.
 */
public final class Launcher {

    private static final String GUI_OPTION = "--gui";

    private static final String APPLICATION_ID = "de.cynolin.host.standin.workbench";

    /** Bundles the workbench needs started before the application runs. */
    private static final Set<String> EAGER = Set.of("org.eclipse.equinox.registry", "org.eclipse.equinox.event", "org.eclipse.ui");

    private Launcher() {}

    public static void main(String[] args) throws Exception {
        System.exit(run(args, null));
    }

    /**
     * @param wizardDriver handed the wizard dialog once it is open, or null
     * @return the exit status
     */
    public static int run(String[] args, Consumer<Object> wizardDriver) throws Exception {
        boolean gui = args.length > 0 && GUI_OPTION.equals(args[0]);
        Map<String, String> configuration = new HashMap<>();
        configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("cynolin-osgi").toString());
        configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        if (gui) {
            configuration.put("eclipse.application", APPLICATION_ID);
            configuration.put("osgi.instance.area",
                new File(System.getProperty("cynolin.workspace", "workspace")).getAbsoluteFile().toURI().toString());
        }
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(configuration);
        framework.init();
        try {
            BundleContext context = framework.getBundleContext();
            List<Bundle> bundles = installBundles(context, bundleFolders(gui));
            BlockingQueue<Object[]> applications = new LinkedBlockingQueue<>();
            if (gui) {
                // runs the application on this thread, as the display must be created on the main thread
                context.registerService(ApplicationLauncher.class, new ApplicationLauncher() {

                    @Override
                    public void launch(ParameterizedRunnable runnable, Object applicationContext) {
                        applications.add(new Object[] { runnable, applicationContext });
                    }

                    @Override
                    public void shutdown() {}
                }, null);
                if (wizardDriver != null) {
                    Hashtable<String, Object> properties = new Hashtable<>();
                    properties.put("cynolin.wizard.driver", "true");
                    context.registerService(Consumer.class, wizardDriver, properties);
                }
            }
            framework.start();
            startBundles(framework, bundles);
            if (gui) {
                Object[] application = applications.poll(60, TimeUnit.SECONDS);
                if (application == null) {
                    System.err.println("The workbench application was not launched.");
                    return 2;
                }
                Object result = ((ParameterizedRunnable) application[0]).run(application[1]);
                return result instanceof Integer ? (Integer) result : 0;
            }
            return runConsoleCommand(context, args);
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int runConsoleCommand(BundleContext context, String[] args) throws Exception {
        ServiceTracker<Function, Function> tracker = new ServiceTracker<>(context,
            context.createFilter("(&(" + Constants.OBJECTCLASS + "=java.util.function.Function)(cynolin.console=true))"), null);
        tracker.open();
        try {
            Function<String[], Integer> console = tracker.waitForService(10000);
            if (console == null) {
                System.err.println("The console did not start.");
                return 2;
            }
            return console.apply(args);
        } finally {
            tracker.close();
        }
    }

    private static List<File> bundleFolders(boolean gui) throws Exception {
        List<File> folders = new ArrayList<>();
        String configured = System.getProperty("cynolin.bundles");
        if (configured != null) {
            for (String folder : configured.split(File.pathSeparator)) {
                folders.add(new File(folder));
            }
            return folders;
        }
        File stubs = new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile()
            .getParentFile().getParentFile();
        folders.add(new File(stubs, "runtime/target/bundles"));
        if (gui) {
            folders.add(new File(stubs, "runtime-ui/target/bundles"));
        }
        return folders;
    }

    /**
     * Installs every jar of the folders once; a jar that is no bundle gets a manifest first.
     */
    private static List<Bundle> installBundles(BundleContext context, List<File> folders) throws Exception {
        List<Bundle> bundles = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (File folder : folders) {
            File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
            if (jars == null) {
                throw new IllegalStateException("No bundle folder " + folder + "; build the project first.");
            }
            Arrays.sort(jars);
            for (File jar : jars) {
                if (!seen.add(jar.getName())) {
                    continue;
                }
                try {
                    byte[] wrapped = BundleWrapper.wrapIfPlainJar(jar);
                    bundles.add(wrapped == null ? context.installBundle(jar.toURI().toString())
                        : context.installBundle("wrapped:" + jar.toURI(), new ByteArrayInputStream(wrapped)));
                } catch (BundleException e) {
                    System.err.println("Cannot install " + jar.getName() + ": " + e.getMessage());
                }
            }
        }
        return bundles;
    }

    private static void startBundles(Framework framework, List<Bundle> bundles) {
        framework.adapt(FrameworkWiring.class).resolveBundles(bundles);
        for (Bundle bundle : bundles) {
            if (bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null) {
                continue;
            }
            try {
                bundle.start(EAGER.contains(bundle.getSymbolicName()) ? 0 : Bundle.START_ACTIVATION_POLICY);
            } catch (BundleException e) {
                System.err.println("Cannot start " + bundle.getSymbolicName() + ": " + e.getMessage());
            }
        }
    }
}
