package de.cynolin.standin.launcher;

import static de.cynolin.standin.launcher.WizardJobTest.call;
import static de.cynolin.standin.launcher.WizardJobTest.callQuietly;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The import page's help. The wizard dialog's help button opens the help tray beside the
 * page, and the help system has the page's context. Needs a display (xvfb-run).
 */
public class HelpJobTest {

    private static final String CONTEXT_ID = "de.cynolin.supplemental.cmdows.importer.gui.import_help";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> seen = new ArrayList<>();

    @Test(timeout = 180000)
    public void helpButtonOpensThePageContextBesideThePage() throws Exception {
        assumeTrue("needs a display", System.getenv("DISPLAY") != null);
        System.setProperty("cynolin.workspace", folder.newFolder("workspace").getPath());

        assertEquals(0, Launcher.run(new String[] { "--gui" }, this::drive));

        assertEquals("[help button: true, tray before help: false, tray after help: true, context: Imports a CMDOWS file]", seen.toString());
    }

    private void drive(Object dialog) {
        try {
            seen.add("help button: " + call(dialog, "isHelpAvailable"));
            seen.add("tray before help: " + (call(dialog, "getTray") != null));
            call(dialog, "helpPressed");
            seen.add("tray after help: " + (call(dialog, "getTray") != null));
            Bundle help = null;
            for (Bundle bundle : FrameworkUtil.getBundle(dialog.getClass()).getBundleContext().getBundles()) {
                if ("org.eclipse.help".equals(bundle.getSymbolicName())) {
                    help = bundle;
                }
            }
            Object context = help.loadClass("org.eclipse.help.HelpSystem").getMethod("getContext", String.class).invoke(null, CONTEXT_ID);
            seen.add("context: " + ((String) call(context, "getText")).substring(0, 21));
        } catch (Exception e) {
            seen.add(e.toString());
        } finally {
            callQuietly(dialog, "close");
        }
    }
}
