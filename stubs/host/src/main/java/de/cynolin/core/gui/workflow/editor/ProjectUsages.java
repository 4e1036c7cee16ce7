/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.gui.workflow.editor;

/**
 * Whether a wizard creates a new project or uses an existing one.
 */
public enum ProjectUsages {
    NEW, EXISTING
}
