/* Stand-in for the host workflow environment: only the members the plug-ins call. */
package de.cynolin.core.component.api;

/**
 * Service that tells which component installations exist.
 */
public interface DistributedComponentKnowledgeService {

    DistributedComponentKnowledge getCurrentComponentKnowledge();
}
