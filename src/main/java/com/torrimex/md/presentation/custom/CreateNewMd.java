/*
 * View action that opens the quick metadata model wizard in a dialog. The wizard is initialised
 * with the workbench and the last selection reported to this action.
 */
package com.torrimex.md.presentation.custom;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class CreateNewMd implements IViewActionDelegate {

	/**
	 * Latest selection from selectionChanged; run casts it, so it must be a structured selection.
	 */
	private ISelection selection;

	public CreateNewMd() {
	}

	@Override
	public void init(IViewPart view) {
	}

	@Override
	public void run(IAction action) {
		MdQuickModelWizard mqcw = new MdQuickModelWizard();
		mqcw.init(PlatformUI.getWorkbench(), (IStructuredSelection) selection);
		Shell parent = Display.getCurrent().getActiveShell();
		WizardDialog dialog = new WizardDialog(parent,mqcw);
		// create builds the wizard pages before open blocks until the dialog closes.
		dialog.create();
		dialog.open();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection  = selection;
	}

}
