/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.IModelUpgrader (Semarchy xDI designer core),
 * which no registry serves: the service type of model upgraders.
 */
package com.semarchy.xdi.designer.core.services;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.common.util.URI;

/**
 * Upgrades model files (an OSGi service, told apart by its service properties).
 */
public interface IModelUpgrader
{
	/**
	 * Upgrades the models at the given URIs with the given information, reporting to <code>out</code> when tracing.
	 */
	void upgradeModels(Collection<URI> models, Map<Object, Object> upgradeInformations, PrintWriter out, boolean trace)
			throws Exception;
}
