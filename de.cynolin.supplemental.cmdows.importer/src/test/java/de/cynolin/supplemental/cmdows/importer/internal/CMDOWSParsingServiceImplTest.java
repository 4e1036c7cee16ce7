/*
 * Runs the parsing service together with the translator on two bundled CMDOWS files and inspects
 * the result. Each test parses into a fresh folder of the temporary folder rule, then reads either
 * the parser's workflow model or the written .wf file, which the helpers load as JSON to index
 * nodes by name and to read configurations, dynamic input metadata and connections. The remaining
 * tests feed altered copies of the input through assertFails and expect each problem to end in a
 * SchemaParsingException with a telling message.
 */
package de.cynolin.supplemental.cmdows.importer.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.cynolin.core.standin.StandInComponentKnowledgeService;
import de.cynolin.core.standin.StandInXMLSupportService;
import de.cynolin.supplemental.cmdows.importer.api.SchemaParsingException;
import de.cynolin.supplemental.cmdows.importer.model.executableblock.ExecutableBlockComponent;
import de.cynolin.supplemental.cmdows.importer.model.parameter.SchemaDesignParameterType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The parsing service with the translator, as the command and the wizard join them, on the IDF and
 * DOE test files.
 */
public class CMDOWSParsingServiceImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for every test, so each test gets its own parser and translator
     * and no parsed state carries over.
     */
    private final CMDOWSParsingServiceImpl parser = new CMDOWSParsingServiceImpl();

    private final WorkflowDescriptionTranslatorServiceImpl translator = new WorkflowDescriptionTranslatorServiceImpl();

    @Before
    public void bindServices() {
        // Both services must be bound before any parse, so they are bound afresh before each test.
        parser.bindXMLSupportService(new StandInXMLSupportService());
        translator.bindDistributedComponentKnowledgeService(new StandInComponentKnowledgeService());
    }

    @Test
    public void idfProblemBecomesOptimizerBlocksWithMergersAndConstraints() throws Exception {
        File output = folder.newFolder();
        // Empty workflow name and empty CPACS path, plus three mail values; the second of them
        // reappears as D2's SMTP server below.
        parser.parseSchemaToWorkflowFile(resource("sellar-idf.xml"), translator, output.getPath(), "", "",
            new String[] { "me@example.org", "smtp.example.org", "25" });

        // Checks that the model's grouping by type agrees with the type that the first grouped
        // parameter holds.
        assertEquals(SchemaDesignParameterType.COUPLING_COPY_VARIABLE, parser.getWorkflowModel().getDesignParameter(
            SchemaDesignParameterType.COUPLING_COPY_VARIABLE).iterator().next().getSchemaDesignParameterType());
        // The process graph node Gc holds an executable block component with two outputs.
        assertEquals(2, ((ExecutableBlockComponent) parser.getWorkflowModel().getProcessGraph().get("Gc").getNodeContent())
            .getExecutableBlockComponentOutputs().size());

        // With an empty workflow name the file is written as SellarIDF.wf; a given name replaces
        // this, as the last test shows.
        Map<String, Map<String, Object>> nodes = nodesByName(new File(output, "SellarIDF.wf"));
        // the two disciplines before F are merged, the second through a merger of its own
        assertTrue(nodes.containsKey("Merger_F_D2"));
        assertTrue(nodes.containsKey("Merger_Optimizer_Gc"));
        assertTrue(configuration(nodes, "Gc").get("script").contains("Output1 = (constraintVar1 - competenceVar1)"));
        // D2's recipient differs from the first mail value passed in, while its SMTP server is the
        // second one.
        assertEquals("engineer@example.org", configuration(nodes, "D2").get("mail_to"));
        assertEquals("smtp.example.org", configuration(nodes, "D2").get("mail_smtp"));
        // The method configurations are stored as a single text value, so only a fragment of it is
        // checked.
        assertTrue(configuration(nodes, "Optimizer").get("methodConfigurations").contains("\"Value\" : \"500\""));
        Map<String, Map<String, String>> inputs = dynamicInputs(nodes.get("Optimizer"));
        // Dynamic inputs are keyed by their XPath name: the constraint g1 carries the bounds 0.1
        // and 0.5 in its metadata, and the consistency constraint y1 an upper bound of 0.
        assertEquals("0.1", inputs.get("/dataSchema/g1").get("lower"));
        assertEquals("0.5", inputs.get("/dataSchema/g1").get("upper"));
        assertEquals("0", inputs.get("/dataSchema/architectureNodes/consistencyConstraintVariables/y1").get("upper"));
    }

    @Test
    public void customDesignTableIsOrderedByParameter() throws Exception {
        File output = folder.newFolder();
        // Same call without mail values; the file name SellarDOE.wf again comes from the input.
        parser.parseSchemaToWorkflowFile(resource("doe-table.xml"), translator, output.getPath(), "", "");
        Map<String, String> doe = configuration(nodesByName(new File(output, "SellarDOE.wf")), "DOE");
        // One row per run, ordered by experimentID, with one column per parameter; three runs give
        // a runNumber of 3 and a last sample index of 2.
        assertEquals("[[0.5,1.0],[1.5,2.0],[2.5,3.0]]", doe.get("table"));
        assertEquals("3", doe.get("runNumber"));
        assertEquals("2", doe.get("endSample"));
    }

    @Test
    public void doeFeedbackMergerFeedsTheFinalOutputMerger() throws Exception {
        File output = folder.newFolder();
        parser.parseSchemaToWorkflowFile(resource("doe-table.xml"), translator, output.getPath(), "", "");
        // D1 and D2 both feed back into the DOE: their merger ends in the final output merger,
        // which alone feeds the DOE's "CPACS" input
        File workflow = new File(output, "SellarDOE.wf");
        // Exactly one connection may end at the DOE's CPACS input, and exactly one at the final
        // output merger's input for the document to integrate.
        assertEquals(1, connectionsInto(workflow, "DOE", "CPACS"));
        assertEquals(1, connectionsInto(workflow, "Merger_DOE_Final_Output", "XML to integrate"));
    }

    @Test
    public void brokenDesignTablesAreRejected() throws Exception {
        // Each case edits one row of the valid DOE file: an ID outside the three runs, a repeated
        // ID 1 that leaves run 0 without an x1 value, and a removed row that leaves the parameters
        // with unequal run counts.
        String doe = new String(Files.readAllBytes(resource("doe-table.xml").toPath()), StandardCharsets.UTF_8);
        String row = "<tableElement experimentID=\"0\">0.5</tableElement>";
        assertFails(doe.replace(row, "<tableElement experimentID=\"3\">0.5</tableElement>"), "invalid experimentID");
        assertFails(doe.replace(row, "<tableElement experimentID=\"1\">0.5</tableElement>"), "missing values for paramter /dataSchema/x1");
        assertFails(doe.replace("<tableElement experimentID=\"2\">2.5</tableElement>", ""), "not the same number of experiments");
    }

    @Test
    public void errorPathsEndInParsingExceptions() throws Exception {
        File idf = resource("sellar-idf.xml");
        try {
            // Passing the input file itself as the output path must fail the directory check.
            parser.parseSchemaToWorkflowFile(idf, translator, idf.getPath(), "", "");
            fail("a file is no output directory");
        } catch (SchemaParsingException e) {
            assertTrue(e.getMessage().contains("is not a directoy"));
        }
        String cmdows = new String(Files.readAllBytes(idf.toPath()), StandardCharsets.UTF_8);
        // Only the version element is changed; the message names both the found version and the
        // supported one.
        assertFails(cmdows.replace("<cmdowsVersion>0.8", "<cmdowsVersion>0.7"), "Version is 0.7, but the supported version is 0.8");
        // Truncated XML that cannot be read ends in the read error.
        assertFails("<cmdows><header>", "Failed to read CMDOWS file");
    }

    @Test
    public void explicitNameGetsTheWorkflowEndingBesideTheFile() throws Exception {
        File copy = folder.newFile("doe.xml");
        Files.copy(resource("doe-table.xml").toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Empty output path: the workflow named run.wf is written next to the input file, here the
        // root of the temporary folder.
        parser.parseSchemaToWorkflowFile(copy, translator, "", "run", "");
        assertTrue(new File(folder.getRoot(), "run.wf").isFile());
    }

    /**
     * Writes the text to a new file in the temporary folder and expects the parse to fail with a
     * message containing the given text; on mismatch the full message is shown.
     */
    private void assertFails(String cmdows, String message) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), cmdows.getBytes(StandardCharsets.UTF_8));
        try {
            parser.parseSchemaToWorkflowFile(file, translator, folder.getRoot().getPath(), "", "");
            fail("expected: " + message);
        } catch (SchemaParsingException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    private static File resource(String name) throws Exception {
        // Resolves the class path resource to a file through its URI.
        return Paths.get(CMDOWSParsingServiceImplTest.class.getResource("/" + name).toURI()).toFile();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> nodesByName(File workflow) throws IOException {
        // The .wf file is read as JSON into plain maps; nodes sharing a name would overwrite each
        // other in the result.
        Map<String, Object> root = new ObjectMapper().readValue(workflow, Map.class);
        Map<String, Map<String, Object>> nodes = new HashMap<>();
        for (Map<String, Object> node : (List<Map<String, Object>>) root.get("nodes")) {
            nodes.put((String) node.get("name"), node);
        }
        return nodes;
    }

    @SuppressWarnings("unchecked")
    private static int connectionsInto(File workflow, String nodeName, String inputName) throws IOException {
        Map<String, Object> node = nodesByName(workflow).get(nodeName);
        // Static and dynamic inputs both count; they are copied into a new list so the parsed
        // node's lists stay unchanged.
        List<Map<String, Object>> inputs = new ArrayList<>((List<Map<String, Object>>) node.get("staticInputs"));
        inputs.addAll((List<Map<String, Object>>) node.get("dynamicInputs"));
        int count = 0;
        for (Map<String, Object> connection : (List<Map<String, Object>>) new ObjectMapper().readValue(workflow, Map.class)
            .get("connections")) {
            for (Map<String, Object> input : inputs) {
                // A connection matches when its input field equals the identifier of an input with
                // the wanted name; the connections come from a second read of the same file.
                if (input.get("name").equals(inputName) && input.get("identifier").equals(connection.get("input"))) {
                    count++;
                }
            }
        }
        return count;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> configuration(Map<String, Map<String, Object>> nodes, String name) {
        // Configuration values are read as strings.
        return (Map<String, String>) nodes.get(name).get("configuration");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, String>> dynamicInputs(Map<String, Object> node) {
        Map<String, Map<String, String>> inputs = new HashMap<>();
        // Maps each dynamic input's name, an XPath in these files, to its metadata.
        for (Map<String, Object> input : (List<Map<String, Object>>) node.get("dynamicInputs")) {
            inputs.put((String) input.get("name"), (Map<String, String>) input.get("metadata"));
        }
        return inputs;
    }
}
