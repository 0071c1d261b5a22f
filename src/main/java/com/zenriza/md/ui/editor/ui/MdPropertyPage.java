/*
 * Abstract property page that holds an MdNode and a configuration string for subclasses to use;
 * isAvailable accepts every node unless a subclass overrides it.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.MdNode;

import org.eclipse.ui.dialogs.PropertyPage;

public abstract class MdPropertyPage extends PropertyPage {
	public String getConfiguration() {
		return this.configuration;
	}
	
	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}
	
	private MdNode mdNode;
	private String configuration;

	public MdNode getMdNode() {
		return this.mdNode;
	}
	
	public void setMdNode(MdNode mdNode) {
		this.mdNode = mdNode;
	}
	
	/**
	 * This String overload stores the configuration and leaves the node unchanged.
	 */
	public void setMdNode(String configuration) {
		this.configuration = configuration;
	}
	
	public boolean isAvailable(final MdNode mdNode) {
		return true;
	}
}
