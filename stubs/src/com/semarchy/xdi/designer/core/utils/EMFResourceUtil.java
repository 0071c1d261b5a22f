/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.utils.EMFResourceUtil (Semarchy xDI designer core),
 * which no registry serves: the root model object of an EMF resource.
 */
package com.semarchy.xdi.designer.core.utils;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.ExtendedMetaData;

/**
 * Helpers on EMF resources.
 */
public final class EMFResourceUtil
{
	private EMFResourceUtil()
	{
	}

	/**
	 * Returns the root model object of the resource: the object under the document root when the resource has one
	 * (a <code>.md</code> file's root node), else its first content (a <code>.tech</code> file's Tech).
	 */
	public static EObject getRootElement(Resource resource)
	{
		EObject root = resource.getContents().get(0);
		if (ExtendedMetaData.INSTANCE.isDocumentRoot(root.eClass()))
		{
			return root.eContents().get(0);
		}
		return root;
	}
}
