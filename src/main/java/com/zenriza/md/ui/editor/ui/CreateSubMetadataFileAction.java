/*
 * Opens a wizard dialog for creating a new metadata file under a given MdNode, using a
 * file-creation page built once in the constructor. run() wraps that page in a
 * NewSubMetadataFileWizard, preselects the target folder from the current selection when possible,
 * titles the page and dialog, and opens the dialog on the active workbench window's shell.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.presentation.custom.MdNewFileCreationPage;
import com.torrimex.md.MdNode;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

class CreateSubMetadataFileAction extends Action {
	final MdNewFileCreationPage newFileCreationPage;

	CreateSubMetadataFileAction(final ISelection selection, final MdNode mdNode) {
		this.selection = selection;
		this.mdNode = mdNode;
		// The cast requires the selection to be null or an IStructuredSelection; any other
		// selection type fails here with a ClassCastException.
		newFileCreationPage = new MdNewFileCreationPage(Messages.MdMenuUtil_62, (IStructuredSelection) selection);
	}

	@Override
	public void run() {
		Wizard wizard = new NewSubMetadataFileWizard(this, this.mdNode);

		// Preselect the container of the selected element's resource
		if (this.selection != null && ((IStructuredSelection) this.selection).getFirstElement() instanceof PlatformObject) {
			PlatformObject platformObject = (PlatformObject) ((IStructuredSelection) this.selection).getFirstElement();
			EObject object = platformObject.getAdapter(EObject.class);
			// The page's container path becomes the full workspace path of the file backing the
			// adapted element's EMF resource.
			newFileCreationPage.setContainerFullPath(com.zenriza.ui.custom.out.Util.convertResourceToFile(object.eResource()).getFullPath());
		}

		// The page is added only after the container path is set, so it is already filled in when
		// the dialog first shows the page.
		wizard.addPage(newFileCreationPage);

		newFileCreationPage.setTitle(Messages.MdMenuUtil_64);

		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setTitle(Messages.MdMenuUtil_65);
		dialog.open();
	}

	private final ISelection selection;
	private final MdNode mdNode;
}
