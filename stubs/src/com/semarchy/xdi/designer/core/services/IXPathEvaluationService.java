/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.services.IXPathEvaluationService (Semarchy xDI designer
 * core), which no registry serves: evaluates an XPath on a metadata model.
 */
package com.semarchy.xdi.designer.core.services;

import com.semarchy.xdi.designer.core.utils.ParameterBuilder;

import org.eclipse.emf.common.util.URI;

/**
 * Evaluation of XPath expressions on metadata models (an OSGi service).
 */
public interface IXPathEvaluationService
{
	/**
	 * Options of an evaluation.
	 */
	enum Option
	{
		/** Where the expression comes from, shown with the result. */
		EXPRESSION_SOURCE
	}

	/**
	 * Evaluates the expression on the model at the URI and returns its result as a string.
	 */
	String evaluate(URI resourceUri, String xpath, ParameterBuilder<Option, String> options)
			throws IGenerationService.SynchronizerBusyException;
}
