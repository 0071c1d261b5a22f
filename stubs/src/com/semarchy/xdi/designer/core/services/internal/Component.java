/*
 * Part of the stand-in for the designer's component service (com.semarchy.xdi.designer.core, Semarchy xDI designer
 * core), which no registry serves: a component is an installed bundle or a workspace project.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.services.IComponentService.IComponent;

/**
 * A bundle or project providing resources, known by its name.
 */
public class Component implements IComponent
{
	private final String id;

	/**
	 * Creates the component of the given bundle symbolic name or project name.
	 */
	public Component(String id)
	{
		this.id = id;
	}

	@Override
	public String getId()
	{
		return id;
	}
}
