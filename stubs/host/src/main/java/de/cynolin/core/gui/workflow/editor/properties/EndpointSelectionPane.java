/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor.properties;

/**
 * A pane of the workflow editor that lists endpoints; commands refresh the ones they are given.
 */
public class EndpointSelectionPane {
}
