/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.indexation.IMdTechRegistry (Semarchy xDI designer core),
 * which no registry serves: finds .tech files and .md files of a level over the running workbench.
 */
package com.semarchy.xdi.designer.core.indexation;

import java.util.Collection;

import org.eclipse.emf.common.util.URI;

/**
 * The index of technologies and metadata files.
 */
public interface IMdTechRegistry
{
	/**
	 * Returns the URIs of the <code>.tech</code> files of the installed bundles (platform:/plugin) and of the workspace
	 * (platform:/resource).
	 */
	Collection<URI> getTechUris();

	/**
	 * Returns the platform:/resource URIs of the workspace <code>.md</code> files whose root node is of the given level.
	 */
	Collection<URI> getMdUriFor(String levelCode);
}
