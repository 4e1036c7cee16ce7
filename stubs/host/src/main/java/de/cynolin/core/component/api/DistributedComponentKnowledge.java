/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.api;

import de.cynolin.core.component.model.api.ComponentInstallation;

import java.util.Collection;

/**
 * The component installations known at one moment.
 */
public interface DistributedComponentKnowledge {

    Collection<ComponentInstallation> getAllInstallations();
}
