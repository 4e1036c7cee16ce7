/*
 * Runs the launcher's console three times: an import that must write SellarMDF.wf, help, and an
 * import given a file as output path that must exit 1; captured standard output is checked
 * afterwards.
 */
package de.cynolin.standin.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console commands, run through the started framework as the README runs them.
 */
public class ConsoleJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void importWritesTheWorkflowAndHelpListsTheCommand() throws Exception {
        System.setProperty("cynolin.tools", "../../example/tools.json");
        File output = folder.newFolder();
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream standardOut = System.out;
        System.setOut(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            assertEquals(0, Launcher.run(new String[] { "cmdows", "import", "../../example/sellar-mdf.xml", "-output", output.getPath() }, null));
            assertEquals(0, Launcher.run(new String[] { "help" }, null));
            assertEquals(1, Launcher.run(new String[] { "cmdows", "import", "../../example/sellar-mdf.xml", "-output", "../../example/tools.json" }, null));
        } finally {
            System.setOut(standardOut);
        }
        String workflow = new String(Files.readAllBytes(new File(output, "SellarMDF.wf").toPath()), StandardCharsets.UTF_8);
        assertTrue(workflow.contains("\"identifier\" : \"de.cynolin.integration.cpacs.D1\""));
        assertTrue(workflow.contains("\"text\" : \"Loop Converger\""));
        String printed = console.toString(StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("cmdows import <path> [-output <output path>] [-name <filename>] [-cpacs <path to file>]"));
        assertTrue(printed, printed.contains("Error: Failed to create CMDOWS data model. Given output path"));
    }
}
