/*
 * Stand-in for the designer's XPath evaluation service (com.semarchy.xdi.designer.core.services.IXPathEvaluationService,
 * Semarchy xDI designer core), which no registry serves: a Declarative Services component that evaluates the
 * expression on the root node of the metadata file at the URI, through the md model's own XPath evaluation.
 */
package com.semarchy.xdi.designer.core.services.internal;

import com.semarchy.xdi.designer.core.services.IXPathEvaluationService;
import com.semarchy.xdi.designer.core.utils.EMFResourceUtil;
import com.semarchy.xdi.designer.core.utils.ParameterBuilder;
import com.torrimex.md.MdNode;
import com.zenriza.ui.custom.out.Util;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Evaluates on the saved model and prints the expression's source, the expression and its result to the "XPath"
 * console (OSGI-INF/...XPathEvaluationService.xml).
 */
public class XPathEvaluationService implements IXPathEvaluationService
{
	@Override
	public String evaluate(URI resourceUri, String xpath, ParameterBuilder<Option, String> options)
	{
		MdNode root = (MdNode)EMFResourceUtil.getRootElement(new ResourceSetImpl().getResource(resourceUri, true));
		String result = String.valueOf(root.evaluate(xpath));
		MessageConsoleStream out = Util.findConsole("XPath").newMessageStream(); //$NON-NLS-1$
		out.println((options == null ? "" : options.get(Option.EXPRESSION_SOURCE) + ": ") + xpath); //$NON-NLS-1$
		out.println(result);
		return result;
	}
}
