/*
 * Runs the XSLT merge scripts that CMDOWSWorkflowCreationUtils stores in a merger node's
 * configuration against two small documents, then checks the merged result with XPath. merge()
 * writes SECOND to a temporary file and compiles the script held under MERGE_SCRIPT_KEY. It passes
 * the file's URI as the "integrate" parameter and transforms FIRST with it. value() then reads
 * single values or counts from the output. The installations map handed to the node helpers is
 * built once per test instance from the knowledge service.
 */
package de.cynolin.supplemental.cmdows.importer.internal.utils;

import static org.junit.Assert.assertEquals;

import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.standin.StandInComponentKnowledgeService;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * The merge scripts of the XML mergers, applied to small documents as the merger applies them.
 */
public class MergeScriptTest {

    /**
     * FIRST and SECOND overlap at a and c/d. Only FIRST has b, and only SECOND has c/e and f. This
     * lets each assertion tell which document a value came from.
     */
    private static final String FIRST = "<cpacs><a>1</a><b>2</b><c><d>3</d></c></cpacs>";

    private static final String SECOND = "<cpacs><a>10</a><c><d>30</d><e>40</e></c><f>50</f></cpacs>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled in the constructor and keyed by each installation's component interface identifier.
     */
    private final Map<String, ComponentInstallation> installations = new HashMap<>();

    public MergeScriptTest() {
        for (ComponentInstallation installation : new StandInComponentKnowledgeService().getAllInstallations()) {
            installations.put(installation.getComponentInterface().getIdentifier(), installation);
        }
    }

    @Test
    public void defaultScriptMergesTheWholeSecondDocument() throws Exception {
        // With the default script, a value present in both documents takes SECOND's value (a=10,
        // c/d=30). b, which only FIRST has, stays as 2, and c/e and f, which only SECOND has, are
        // added. c is merged rather than copied, so count(/cpacs/c) is 1.
        String merged = merge(CMDOWSWorkflowCreationUtils.addMergerNodeWithDefaultScript("m", installations));
        assertEquals("10", value(merged, "/cpacs/a"));
        assertEquals("2", value(merged, "/cpacs/b"));
        assertEquals("30", value(merged, "/cpacs/c/d"));
        assertEquals("40", value(merged, "/cpacs/c/e"));
        assertEquals("50", value(merged, "/cpacs/f"));
        assertEquals("1", value(merged, "count(/cpacs/c)"));
    }

    @Test
    public void parameterListTakesOnlyThoseXPaths() throws Exception {
        // Only the listed XPaths are taken from SECOND. The list order, with e before a, does not
        // affect the result.
        String merged = merge(CMDOWSWorkflowCreationUtils.createMergerNodeWithMergingScript("m", installations,
            Arrays.asList("/cpacs/c/e", "/cpacs/a")));
        assertEquals("10", value(merged, "/cpacs/a"));
        // c/d is not listed, so it keeps FIRST's 3 although SECOND holds 30. f is not listed, so
        // it is not added at all.
        assertEquals("3", value(merged, "/cpacs/c/d"));
        assertEquals("40", value(merged, "/cpacs/c/e"));
        assertEquals("0", value(merged, "count(/cpacs/f)"));
    }

    @Test
    public void mapWritesEachKeyValueToItsValueXPath() throws Exception {
        Map<String, String> mapping = new LinkedHashMap<>();
        // Each key is read as a path in SECOND and each value as the target path in the result.
        // For example, /cpacs/f gives 50, which is written to /cpacs/b.
        mapping.put("/cpacs/f", "/cpacs/b");
        mapping.put("/cpacs/b", "/cpacs/c/e");
        String merged = merge(CMDOWSWorkflowCreationUtils.createMergerNodeWithMergingScript("m", installations, mapping));
        assertEquals("50", value(merged, "/cpacs/b"));
        // the key's value comes from the first document when the second lacks it
        assertEquals("2", value(merged, "/cpacs/c/e"));
        // /cpacs/a is in no mapping entry, yet it must hold SECOND's 10. So this script does not
        // confine the merge to the mapped paths the way the list script does.
        assertEquals("10", value(merged, "/cpacs/a"));
    }

    private String merge(WorkflowNode merger) throws Exception {
        // The script reads SECOND through a file URI, so the document must be on disk before the
        // transform. TemporaryFolder removes the file after the test.
        File second = folder.newFile();
        Files.write(second.toPath(), SECOND.getBytes(StandardCharsets.UTF_8));
        String script = merger.getConfigurationDescription().getConfigurationValue(CMDOWSWorkflowCreationUtils.MERGE_SCRIPT_KEY);
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(script)));
        // The script takes the second document's location through the parameter named "integrate".
        transformer.setParameter("integrate", second.toURI().toString());
        StringWriter result = new StringWriter();
        // FIRST is the main input document, and SECOND is reached only through the parameter.
        transformer.transform(new StreamSource(new StringReader(FIRST)), new StreamResult(result));
        return result.toString();
    }

    private static String value(String xml, String xpath) throws Exception {
        // evaluate returns the XPath string value, so count() comes back as "0" or "1". trim()
        // removes whitespace around the value.
        return XPathFactory.newInstance().newXPath().evaluate(xpath, new InputSource(new StringReader(xml))).trim();
    }
}
