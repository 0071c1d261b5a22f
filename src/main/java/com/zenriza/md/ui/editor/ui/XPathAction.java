/*
 * Menu action that evaluates an XPath script for an MdNode through the XPath evaluation service
 * and keeps the result string. The constructor normalizes the code and label. run() builds the
 * expression and a "ref:" or "tech:" source tag from the code, and stores the outcome in
 * lastResult.
 */
package com.zenriza.md.ui.editor.ui;

import com.semarchy.xdi.designer.core.services.IGenerationService;
import com.semarchy.xdi.designer.core.services.IXPathEvaluationService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.semarchy.xdi.designer.core.utils.ParameterBuilder;
import com.torrimex.md.MdNode;
import com.torrimex.md.util.XPathExpressionHelper;
import com.torrimex.tech.XpathExpression;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class XPathAction extends Action {
	public XPathAction(MdNode mdNode, XpathExpression xpe, String name, String code) {
		this.mdNode = mdNode;
		this.xpe = xpe;
		// Square brackets are stripped, so "[Customer]Ref" becomes "CustomerRef"; a null code
		// throws NullPointerException here.
		this.code = code.replaceAll("\\[", "").replaceAll("\\]", "");
		this.name = name;
		this.setText(transformName(name));
	}

	// Converts a snake_case name to lower camelCase
	public static String transformName(String name) {
		if (name != null) {
			name = name.toLowerCase();
			String tmp = "";
			char prec = ' ';
			for (char c : name.toCharArray()) {
				String s = "";
				s += c;

				if (c != '_') {
					if (prec == '_' && s.matches("[a-z]")) {
						tmp += s.toUpperCase();
					} else {
						tmp += c;
					}
				}

				prec = c;
			}
			name = tmp;
			return name;
		}
		return name;
	}

	@Override
	public void run() {
		String expression = XPathExpressionHelper.INSTANCE.getXPathScript(mdNode, xpe);

		// "CustomerRef" gives source "ref:Customer()", while "Name" gives "tech:Name()".
		String src = code.endsWith("Ref") ? code.substring(0, code.length() - 3) : code;
		src = String.format("%s:%s()", code.endsWith("Ref") ? "ref" : "tech", src);

		try {
			// When the synchronizer is busy, an information dialog is shown and lastResult keeps
			// its previous value, which is null before the first successful run.
			lastResult = E4InjectorHelper.getService(IXPathEvaluationService.class).evaluate(mdNode.eResource().getURI(),
					expression, ParameterBuilder.create(IXPathEvaluationService.Option.class, String.class)
							.set(IXPathEvaluationService.Option.EXPRESSION_SOURCE, src));

		} catch (IGenerationService.SynchronizerBusyException e) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.XPathAction_13, Messages.XPathAction_14);
		}
	}

	private XpathExpression xpe;
	private String code;
	private String name;
	private MdNode mdNode;

	public String getName() {
		return name;
	}

	private String lastResult = null;

	public String getLastResult() {
		return lastResult;
	}
}
