/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.configuration.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration values of a component in a workflow.
 */
public class ConfigurationDescription {

    private final Map<String, String> configuration = new LinkedHashMap<>();

    public void setConfigurationValue(String key, String value) {
        configuration.put(key, value);
    }

    public String getConfigurationValue(String key) {
        return configuration.get(key);
    }

    public Map<String, String> getConfiguration() {
        return configuration;
    }
}
