/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.models.InternalResourceURIConverter (Semarchy xDI designer
 * core), which no registry serves: the designer maps its internal resources there; here every resource is a platform
 * or file URI, so it resolves like EMF's default converter.
 */
package com.semarchy.xdi.designer.core.models;

import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;

/**
 * The URI converter of resource sets that read designer resources.
 */
public class InternalResourceURIConverter extends ExtensibleURIConverterImpl
{
}
