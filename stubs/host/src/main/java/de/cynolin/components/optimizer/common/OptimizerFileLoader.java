/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.components.optimizer.common;

import de.cynolin.core.utils.common.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

/**
 * Loads the optimization methods from the JSON files of the optimizer packages.
 */
public final class OptimizerFileLoader {

    private static final String[] PACKAGES = { "dakota" };

    private OptimizerFileLoader() {}

    /**
     * @param path resource folder holding one "&lt;package&gt;.json" per optimizer package
     * @return the methods of all packages by name
     */
    public static Map<String, MethodDescription> getAllMethodDescriptions(String path) throws IOException {
        Map<String, MethodDescription> methods = new LinkedHashMap<>();
        for (String optimizerPackage : PACKAGES) {
            try (InputStream in = OptimizerFileLoader.class.getResourceAsStream(path + "/" + optimizerPackage + ".json")) {
                if (in == null) {
                    throw new IOException("Missing optimizer method file of package " + optimizerPackage);
                }
                Map<String, MethodDescription> packageMethods =
                    JsonUtils.getDefaultObjectMapper().readValue(in, new TypeReference<LinkedHashMap<String, MethodDescription>>() {});
                methods.putAll(packageMethods);
            }
        }
        return methods;
    }
}
