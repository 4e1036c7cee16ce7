package de.cynolin.supplemental.cmdows.importer.internal.utils;

import de.cynolin.core.component.model.api.ComponentDescription;
import de.cynolin.core.component.model.api.ComponentInstallation;
import de.cynolin.core.component.model.endpoint.api.EndpointDescription;
import de.cynolin.core.component.model.endpoint.api.EndpointDescriptionsManager;
import de.cynolin.core.component.workflow.model.api.Connection;
import de.cynolin.core.component.workflow.model.api.WorkflowDescription;
import de.cynolin.core.component.workflow.model.api.WorkflowNode;
import de.cynolin.core.datamodel.api.DataType;
import de.cynolin.core.gui.workflow.editor.commands.WorkflowNodeCommand;
import de.cynolin.core.utils.common.StringUtils;
import de.cynolin.supplemental.cmdows.importer.internal.WorkflowDescriptionTranslatorConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates the workflow nodes, endpoints and connections of the workflow blocks.
 */
public final class CMDOWSWorkflowCreationUtils {

    /**
     * Configuration key of the XSLT 1.0 script an XML merger runs. The script is applied to the
     * document at the input "XML"; the parameter "integrate" holds the URI of the document at
     * "XML to integrate".
     */
    public static final String MERGE_SCRIPT_KEY = "mergeScript";

    /**
     * Metadata key of the XPath that a dynamic XML endpoint reads or writes.
     */
    public static final String XPATH_KEY = "variable.xpath";

    private static final String XML_MERGER_ID = "de.cynolin.xmlmerger";

    private static final Log LOGGER = LogFactory.getLog(CMDOWSWorkflowCreationUtils.class);

    /**
     * Merges element by element: an element of the second document is matched by name and
     * position among its siblings, its leaf values and attributes win, and elements the first
     * document lacks are added. %1$s declares extra variables, %2$s filters the elements taken
     * from the second document and %3$s holds extra templates.
     */
    private static final String MERGE_SCRIPT = """
        <?xml version="1.0" encoding="UTF-8"?>
        <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
          <xsl:output method="xml" indent="yes"/>
          <xsl:strip-space elements="*"/>
          <xsl:param name="integrate"/>
          <xsl:variable name="first" select="/"/>
          <xsl:variable name="second" select="document($integrate)"/>
        %1$s
          <xsl:template match="/">
            <xsl:apply-templates select="*" mode="merge">
              <xsl:with-param name="b" select="$second/*"/>
            </xsl:apply-templates>
          </xsl:template>
          <xsl:template match="*" mode="merge">
            <xsl:param name="b"/>
            <xsl:variable name="a" select="."/>
            <xsl:copy>
              <xsl:copy-of select="@*|$b/@*"/>
              <xsl:choose>
                <xsl:when test="$b and not(*|$b/*)"><xsl:value-of select="$b"/></xsl:when>
                <xsl:when test="not(*)"><xsl:value-of select="."/></xsl:when>
                <xsl:otherwise>
                  <xsl:for-each select="*">
                    <xsl:variable name="n" select="name()"/>
                    <xsl:apply-templates select="." mode="merge">
                      <xsl:with-param name="b" select="$b/*[name()=$n][count(current()/preceding-sibling::*[name()=$n])+1]%2$s"/>
                    </xsl:apply-templates>
                  </xsl:for-each>
                  <xsl:for-each select="$b/*%2$s">
                    <xsl:variable name="n" select="name()"/>
                    <xsl:if test="count(preceding-sibling::*[name()=$n]) &gt;= count($a/*[name()=$n])">
                      <xsl:apply-templates select="." mode="take"/>
                    </xsl:if>
                  </xsl:for-each>
                </xsl:otherwise>
              </xsl:choose>
            </xsl:copy>
          </xsl:template>
          <xsl:template match="*" mode="take">
            <xsl:copy>
              <xsl:copy-of select="@*"/>
              <xsl:value-of select="text()"/>
              <xsl:apply-templates select="*%2$s" mode="take"/>
            </xsl:copy>
          </xsl:template>
        %3$s
        </xsl:stylesheet>
        """;

    /**
     * Writes the value of the key XPath, from the second document if it holds it, else from the
     * first, into the element at the value XPath (%1$s), in both modes.
     */
    private static final String MAPPING_TEMPLATE = """
          <xsl:template match="%1$s" mode="%3$s" priority="2">
            <xsl:copy>
              <xsl:copy-of select="@*"/>
              <xsl:choose>
                <xsl:when test="$second%2$s"><xsl:value-of select="$second%2$s"/></xsl:when>
                <xsl:otherwise><xsl:value-of select="$first%2$s"/></xsl:otherwise>
              </xsl:choose>
            </xsl:copy>
          </xsl:template>
        """;

    private CMDOWSWorkflowCreationUtils() {}

    /**
     * @return a new node of the installation's component, named as given
     */
    public static WorkflowNode createWorkflowNode(ComponentInstallation installation, String name) {
        WorkflowNode node = new WorkflowNode(new ComponentDescription(installation));
        node.setName(name);
        return node;
    }

    /**
     * Creates an XML merger that merges the whole second document into the first.
     */
    public static WorkflowNode addMergerNodeWithDefaultScript(String name, Map<String, ComponentInstallation> installations) {
        return createMergerNode(name, installations, StringUtils.format(MERGE_SCRIPT, "", "", ""));
    }

    /**
     * Creates an XML merger that takes only the elements at the given XPaths, with everything
     * inside them, from the second document.
     */
    public static WorkflowNode createMergerNodeWithMergingScript(String name, Map<String, ComponentInstallation> installations,
        List<String> parameters) {
        if (parameters.isEmpty()) {
            return createMergerNode(name, installations, StringUtils.format(MERGE_SCRIPT, "", "[false()]", ""));
        }
        StringBuilder taken = new StringBuilder();
        for (String parameter : parameters) {
            if (taken.length() > 0) {
                taken.append('|');
            }
            taken.append("$second").append(absolute(parameter));
        }
        String keep = StringUtils.format("  <xsl:variable name=\"keep\" select=\"%s\"/>",
            StringEscapeUtils.escapeXml10("(" + taken + ")/ancestor-or-self::*|(" + taken + ")/descendant::*"));
        return createMergerNode(name, installations, StringUtils.format(MERGE_SCRIPT, keep, "[count(.|$keep)=count($keep)]", ""));
    }

    /**
     * Creates an XML merger that merges the whole second document into the first and then writes
     * the value of each key XPath to the element at its value XPath. A value XPath that neither
     * document holds is not created.
     */
    public static WorkflowNode createMergerNodeWithMergingScript(String name, Map<String, ComponentInstallation> installations,
        Map<String, String> mapping) {
        StringBuilder templates = new StringBuilder();
        for (Map.Entry<String, String> entry : mapping.entrySet()) {
            String target = StringEscapeUtils.escapeXml10(absolute(entry.getValue()));
            String source = StringEscapeUtils.escapeXml10(absolute(entry.getKey()));
            templates.append(StringUtils.format(MAPPING_TEMPLATE, target, source, "merge"));
            templates.append(StringUtils.format(MAPPING_TEMPLATE, target, source, "take"));
        }
        return createMergerNode(name, installations, StringUtils.format(MERGE_SCRIPT, "", "", templates));
    }

    private static String absolute(String xpath) {
        if (xpath.startsWith("/")) {
            return xpath;
        }
        return "/" + xpath;
    }

    private static WorkflowNode createMergerNode(String name, Map<String, ComponentInstallation> installations, String script) {
        WorkflowNode merger = createWorkflowNode(installations.get(XML_MERGER_ID), "Merger_" + name);
        merger.getConfigurationDescription().setConfigurationValue("mergeType", "xslt");
        merger.getConfigurationDescription().setConfigurationValue(MERGE_SCRIPT_KEY, script);
        return merger;
    }

    /**
     * Adds a dynamic endpoint that carries the value at the XPath.
     */
    public static void addDynamicXMLEndpointsToComponent(EndpointDescriptionsManager manager, String xpath, String name) {
        Map<String, String> metaData = new HashMap<>();
        metaData.put(XPATH_KEY, xpath);
        manager.addDynamicEndpointDescription("default", name, DataType.Float, metaData);
    }

    /**
     * Adds the endpoints through which a driver forwards the CPACS file: the inputs "CPACS" and
     * "CPACS_start", the output "CPACS" and, when a suffix is given, the final output "CPACS" +
     * suffix.
     */
    public static void addForwardingCPACSEndpoints(WorkflowNode node, String finalOutputSuffix) {
        EndpointDescriptionsManager inputs = node.getInputDescriptionsManager();
        EndpointDescriptionsManager outputs = node.getOutputDescriptionsManager();
        inputs.addDynamicEndpointDescription(WorkflowDescriptionTranslatorConstants.TO_FORWARD,
            WorkflowDescriptionTranslatorConstants.CPACS, DataType.FileReference, new HashMap<>());
        inputs.addDynamicEndpointDescription(WorkflowDescriptionTranslatorConstants.START_TO_FORWARD,
            WorkflowDescriptionTranslatorConstants.CPACS + WorkflowDescriptionTranslatorConstants.INITIAL_CPACS_FILE_NAME_ENDING,
            DataType.FileReference, new HashMap<>());
        outputs.addDynamicEndpointDescription(WorkflowDescriptionTranslatorConstants.TO_FORWARD,
            WorkflowDescriptionTranslatorConstants.CPACS, DataType.FileReference, new HashMap<>());
        if (finalOutputSuffix != null) {
            outputs.addDynamicEndpointDescription(WorkflowDescriptionTranslatorConstants.FINAL_TO_FORWARD,
                WorkflowDescriptionTranslatorConstants.CPACS + finalOutputSuffix, DataType.FileReference, new HashMap<>());
        }
    }

    /**
     * Runs the endpoint command on the node.
     */
    public static void executeEndpointAddCommand(WorkflowNode node, WorkflowNodeCommand command) {
        command.setCommandTarget(node);
        command.execute();
    }

    /**
     * Connects the named output to the named input. A name that the node lacks is logged and no
     * connection is made.
     *
     * @return the new connection, or null
     */
    public static Connection addWorkflowConnection(WorkflowNode from, String outputName, WorkflowNode to, String inputName,
        WorkflowDescription wfDescription) {
        EndpointDescription output = from.getOutputDescriptionsManager().getEndpointDescription(outputName);
        EndpointDescription input = to.getInputDescriptionsManager().getEndpointDescription(inputName);
        if (output == null || input == null) {
            LOGGER.warn(StringUtils.format("No connection from %s (%s) to %s (%s): endpoint not found", from.getName(), outputName,
                to.getName(), inputName));
            return null;
        }
        Connection connection = new Connection(from, output, to, input);
        wfDescription.addConnection(connection);
        return connection;
    }

    /**
     * Like addWorkflowConnection, routed through one bendpoint below or above the target and level
     * with the source, so that the connection runs along the rows and columns of the diagonal
     * layout.
     */
    public static Connection addWorkflowConnectionWithBendpoint(WorkflowNode from, String outputName, WorkflowNode to,
        String inputName, WorkflowDescription wfDescription) {
        Connection connection = addWorkflowConnection(from, outputName, to, inputName, wfDescription);
        if (connection != null) {
            int half = WorkflowDescriptionTranslatorConstants.COMPONENT_SIZE / 2;
            connection.addBendpoint(to.getX() + half, from.getY() + half);
        }
        return connection;
    }
}
