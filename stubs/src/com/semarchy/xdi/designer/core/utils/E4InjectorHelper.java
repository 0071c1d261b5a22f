/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.utils.E4InjectorHelper (Semarchy xDI designer core),
 * which no registry serves: gives the OSGi service of a class from the running framework.
 */
package com.semarchy.xdi.designer.core.utils;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Access to the services of the running OSGi framework.
 */
public final class E4InjectorHelper
{
	private E4InjectorHelper()
	{
	}

	/**
	 * Returns the OSGi service registered under the given class, or <code>null</code> when there is none.
	 */
	public static <T> T getService(Class<T> serviceClass)
	{
		BundleContext context = FrameworkUtil.getBundle(E4InjectorHelper.class).getBundleContext();
		ServiceReference<T> reference = context.getServiceReference(serviceClass);
		return reference == null ? null : context.getService(reference);
	}
}
