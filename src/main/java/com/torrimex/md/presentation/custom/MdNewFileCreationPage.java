/*
 * Wizard page for a new model file that supplies its own label text and turns the chosen container
 * path and file name into a workspace file handle.
 */
package com.torrimex.md.presentation.custom;

import com.zenriza.ui.custom.out.dialog.TrimmedWizardNewFileCreationPage;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;

public class MdNewFileCreationPage  extends TrimmedWizardNewFileCreationPage {

	public MdNewFileCreationPage(String pageName, IStructuredSelection selection) {
		super(pageName, selection);
	}

	@Override
	protected String getNewFileLabel() {
		return com.torrimex.md.presentation.Messages.MdNewFileCreationPage_0;
	}

	/**
	 * The file to create, in the chosen container.
	 */
	public IFile getModelFile() {
		// Returns only a handle, so the file need not exist yet.
		return ResourcesPlugin.getWorkspace().getRoot().getFile(getContainerFullPath().append(getFileName()));
	}

}
