/*
 * Stand-in for the designer's internal resource registry (com.semarchy.xdi.designer.core.services.IInternalResourceRegistry,
 * Semarchy xDI designer core), which no registry serves: a Declarative Services component finding the bundle or project
 * that provides a technology.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.models.InternalResourceURIConverter;
import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.IComponentService.IComponent;
import com.semarchy.xdi.designer.core.services.IInternalResourceRegistry;
import com.semarchy.xdi.designer.core.utils.EMFResourceUtil;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;

/**
 * Finds the component providing a <code>.tech</code> file among the tech registry's files
 * (OSGI-INF/...InternalResourceRegistry.xml).
 */
public class InternalResourceRegistry implements IInternalResourceRegistry
{
	/** The cache service, set by Declarative Services. */
	private ICacheService cacheService;

	/**
	 * Returns the bundle or project (the second segment of the platform URI) of the <code>.tech</code> file whose Tech
	 * has that id.
	 */
	@Override
	public IComponent getProvidingComponent(String techId)
	{
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.setURIConverter(new InternalResourceURIConverter());
		resourceSet.getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
		for (URI uri : cacheService.getMdTechRegistry().getTechUris())
		{
			try
			{
				EObject tech = EMFResourceUtil.getRootElement(resourceSet.getResource(uri, true));
				if (techId.equals(tech.eGet(tech.eClass().getEStructuralFeature("id")))) //$NON-NLS-1$
				{
					return new Component(uri.segment(1));
				}
			}
			catch (RuntimeException e)
			{
				// a .tech file that does not load provides no tech
			}
		}
		return null;
	}
}
