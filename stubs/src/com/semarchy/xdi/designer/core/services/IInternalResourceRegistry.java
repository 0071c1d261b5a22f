/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.IInternalResourceRegistry (Semarchy xDI designer
 * core), which no registry serves: which component provides a technology.
 */
package com.semarchy.xdi.designer.core.services;

import com.semarchy.xdi.designer.core.services.IComponentService.IComponent;

/**
 * The registry of resources provided by components (an OSGi service).
 */
public interface IInternalResourceRegistry
{
	/**
	 * Returns the component providing the <code>.tech</code> file whose Tech has the given id, or <code>null</code>.
	 */
	IComponent getProvidingComponent(String techId);
}
