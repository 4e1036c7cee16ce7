/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.components.optimizer.common;

import java.util.Map;

/**
 * One optimization method and its settings, as read from the method files.
 */
public class MethodDescription {

    private Map<String, Map<String, String>> commonSettings;

    public Map<String, Map<String, String>> getCommonSettings() {
        return commonSettings;
    }

    public void setCommonSettings(Map<String, Map<String, String>> commonSettings) {
        this.commonSettings = commonSettings;
    }
}
