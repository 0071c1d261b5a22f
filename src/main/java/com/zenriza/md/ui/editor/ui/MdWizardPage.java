/*
 * Abstract wizard page bound to an MdNode, which is given at construction and can be replaced
 * through setNode; subclasses must build their controls in createControl.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.MdNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public abstract class MdWizardPage extends WizardPage {
	public MdNode getNode() {
		return this.node;
	}

	public void setNode(MdNode node) {
		this.node = node;
	}

	private MdNode node;

	protected MdWizardPage(String pageName, String title, ImageDescriptor titleImage, MdNode node) {
		super(pageName, title, titleImage);
		this.node = node;
	}

	public MdWizardPage(String pageName, MdNode node) {
		super(pageName);
		this.node = node;
	}

	public abstract void createControl(Composite parent);
}
