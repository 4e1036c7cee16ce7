/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.utils.scripting;

/**
 * Languages a script component runs.
 */
public enum ScriptLanguage {

    Jython("Jython");

    private final String name;

    ScriptLanguage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
