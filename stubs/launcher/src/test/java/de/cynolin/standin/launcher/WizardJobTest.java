package de.cynolin.standin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The import wizard in the real workbench, filled in and finished. The wizard's classes live
 * in the framework, so the test reaches them by reflection. Needs a display (xvfb-run).
 */
public class WizardJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> seen = new ArrayList<>();

    @Test(timeout = 180000)
    public void finishWritesTheWorkflowIntoTheDefaultNewProject() throws Exception {
        assumeTrue("needs a display", System.getenv("DISPLAY") != null);
        File workspace = folder.newFolder("workspace");
        System.setProperty("cynolin.workspace", workspace.getPath());
        String cmdows = new File("../../example/sellar-mdf.xml").getCanonicalPath();

        assertEquals(0, Launcher.run(new String[] { "--gui" }, dialog -> drive(dialog, cmdows)));

        assertEquals("[incomplete: Please choose an existing CMDOWS file., "
            + "incomplete: Please enter a workflow name., complete: ]", seen.toString());
        String workflow = new String(Files.readAllBytes(new File(workspace, "run1/run1.wf").toPath()), StandardCharsets.UTF_8);
        assertTrue(workflow.contains("\"name\" : \"Optimizer\""));
    }

    private void drive(Object dialog, String cmdows) {
        try {
            Object page = call(dialog, "getCurrentPage");
            record(page);
            call(field(page, "cmdowsFileLocation"), "setText", cmdows);
            call(field(page, "workflowNameText"), "setText", "");
            record(page);
            call(field(page, "workflowNameText"), "setText", "run1");
            record(page);
            call(dialog, "finishPressed");
        } catch (Exception e) {
            seen.add(e.toString());
            callQuietly(dialog, "close");
        }
    }

    private void record(Object page) throws Exception {
        seen.add(((Boolean) call(page, "isPageComplete") ? "complete: " : "incomplete: ") + call(page, "getMessage"));
    }

    private static Object field(Object target, String name) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                continue;
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (args.length == 0 || method.getParameterTypes()[0].isInstance(args[0]))) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void callQuietly(Object target, String name) {
        try {
            call(target, name);
        } catch (Exception e) {
            // the dialog is gone already
        }
    }
}
