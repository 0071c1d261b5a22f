/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService (Semarchy xDI
 * designer core), which no registry serves: the configuration under which metadata is evaluated.
 */
package com.semarchy.xdi.designer.core.services;

/**
 * The current evaluation configuration (an OSGi service).
 */
public interface IEvaluationConfigurationService
{
	/**
	 * Returns the name of the current configuration, or <code>null</code> when none is chosen.
	 */
	String getCurrentConfigurationName();
}
