/*
 * Stand-in for the designer's evaluation configuration service
 * (com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService, Semarchy xDI designer core), which no
 * registry serves: a Declarative Services component answering the configuration named by a system property.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.services.IEvaluationConfigurationService;

/**
 * The configuration named by <code>-Dcom.semarchy.xdi.configuration=&lt;name&gt;</code>, none by default
 * (OSGI-INF/...EvaluationConfigurationService.xml).
 */
public class EvaluationConfigurationService implements IEvaluationConfigurationService
{
	private static final String CONFIGURATION_PROPERTY = "com.semarchy.xdi.configuration"; //$NON-NLS-1$

	@Override
	public String getCurrentConfigurationName()
	{
		return System.getProperty(CONFIGURATION_PROPERTY);
	}
}
