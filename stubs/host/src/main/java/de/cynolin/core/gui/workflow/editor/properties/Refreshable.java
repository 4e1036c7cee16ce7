/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor.properties;

/**
 * A part of the workflow editor that commands refresh after they ran.
 */
public interface Refreshable {
}
