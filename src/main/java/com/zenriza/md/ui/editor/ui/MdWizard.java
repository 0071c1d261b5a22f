/*
 * Abstract JFace wizard base carrying an MdNode, a configuration string and a creation flag, plus
 * a static factory that builds a wizard from a Level's wizard class and bundle name.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.Util;
import com.torrimex.tech.Level;

import org.eclipse.jface.wizard.Wizard;

public abstract class MdWizard extends Wizard {
	/**
	 * Returns null when lvl is null; a null or empty bundle name is passed to Util.retrieveMethod
	 * as null, and the call's result is cast to MdWizard, so a result of another type throws
	 * ClassCastException.
	 */
	public static MdWizard retrieveWizard(Level lvl, final Util.ParameterWrapper... parameterTypes) throws Exception {
		MdWizard m = null;
		if (lvl != null) {
			if (lvl.getWizardBundleName() != null && !lvl.getWizardBundleName().equals("")) {
				m = (MdWizard) Util.retrieveMethod(lvl.getWizardClass(), lvl.getWizardBundleName(), parameterTypes);
			} else {
				m = (MdWizard) Util.retrieveMethod(lvl.getWizardClass(), null, parameterTypes);
			}
		}
		return m;
	}

	/**
	 * The no-argument constructor always yields a wizard whose creation flag is false.
	 */
	public MdWizard() {
		this(false);
	}

	public MdWizard(boolean creation) {
		super();
		this.creation = creation;
	}

	public boolean isCreation() {
		return this.creation;
	}

	public abstract boolean performFinish();

	private MdNode node;
	protected String configuration;
	private boolean creation = false;

	public MdNode getNode() {
		return this.node;
	}

	public void setNode(MdNode node) {
		this.node = node;
	}
	
	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}
	
	public String getConfiguration() {
		return this.configuration;
	}
}
