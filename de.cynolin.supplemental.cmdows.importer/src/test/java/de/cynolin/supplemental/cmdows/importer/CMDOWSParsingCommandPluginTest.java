/*
 * Drives the command plugin through malformed command lines and a missing input file, and checks
 * that each raises a CommandException whose message starts with the expected text. Real parsing
 * and translator services are bound to the plugin, so the last error comes out of an actual parse
 * attempt rather than from the plugin's own argument checks.
 */
package de.cynolin.supplemental.cmdows.importer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.cynolin.core.command.common.CommandException;
import de.cynolin.core.command.spi.CommandContext;
import de.cynolin.core.standin.StandInComponentKnowledgeService;
import de.cynolin.core.standin.StandInXMLSupportService;
import de.cynolin.supplemental.cmdows.importer.internal.CMDOWSParsingServiceImpl;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowDescriptionTranslatorServiceImpl;

import java.util.Arrays;

import org.junit.Test;

/**
 * The command's error paths: each ends in the command's error message.
 */
public class CMDOWSParsingCommandPluginTest {

    @Test
    public void wrongCommandLinesEndInTheirErrorMessages() {
        CMDOWSParsingCommandPlugin plugin = new CMDOWSParsingCommandPlugin();
        CMDOWSParsingServiceImpl parser = new CMDOWSParsingServiceImpl() {
            {
                // The initializer block binds the XML support service as soon as the parser is
                // built, before the plugin receives it.
                bindXMLSupportService(new StandInXMLSupportService());
            }
        };
        WorkflowDescriptionTranslatorServiceImpl translator = new WorkflowDescriptionTranslatorServiceImpl() {
            {
                bindDistributedComponentKnowledgeService(new StandInComponentKnowledgeService());
            }
        };
        plugin.bindCMDOWSParsingService(parser);
        plugin.bindWorkflowDescriptionTranslatorService(translator);
        // Each case passes the command line as separate tokens; the expected message repeats the
        // tokens joined by spaces.
        assertError(plugin, "Unknown command: cmdows export a.xml", "cmdows", "export", "a.xml");
        assertError(plugin, "Wrong number of parameters: cmdows import", "cmdows", "import");
        assertError(plugin, "Wrong number of parameters: cmdows import a.xml -out x", "cmdows", "import", "a.xml", "-out", "x");
        assertError(plugin, "Wrong number of parameters: cmdows import a.xml -output", "cmdows", "import", "a.xml", "-output");
        // A file that does not exist reaches the parser, and its read failure comes through the
        // command with this prefix.
        assertError(plugin, "Failed to create CMDOWS data model. Failed to read CMDOWS file. Aborted with message: ",
            "cmdows", "import", "missing.xml", "-name", "x");
    }

    private static void assertError(CMDOWSParsingCommandPlugin plugin, String message, String... tokens) {
        try {
            plugin.execute(new CommandContext(Arrays.asList(tokens)));
            // Reached only when execute returns normally, which fails the test with the expected
            // message.
            fail(message);
        } catch (CommandException e) {
            // startsWith rather than equals, so text after the expected message is allowed; on
            // failure the actual message is shown.
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }
}
