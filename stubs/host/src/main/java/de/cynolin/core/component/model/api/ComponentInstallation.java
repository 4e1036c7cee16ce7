/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.model.api;

/**
 * One installed component; its id is "<component identifier>/<version>".
 */
public class ComponentInstallation {

    private final String installationId;

    private final ComponentInterface componentInterface;

    public ComponentInstallation(String installationId, ComponentInterface componentInterface) {
        this.installationId = installationId;
        this.componentInterface = componentInterface;
    }

    public String getInstallationId() {
        return installationId;
    }

    public ComponentInterface getComponentInterface() {
        return componentInterface;
    }
}
