/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.IComponentService (Semarchy xDI designer core),
 * which no registry serves: only its component type is used here.
 */
package com.semarchy.xdi.designer.core.services;

/**
 * Components that provide resources to the designer.
 */
public interface IComponentService
{
	/**
	 * A component providing resources: an installed bundle or a workspace project.
	 */
	interface IComponent
	{
		/**
		 * Returns the component's id: the bundle symbolic name or the project name.
		 */
		String getId();
	}
}
