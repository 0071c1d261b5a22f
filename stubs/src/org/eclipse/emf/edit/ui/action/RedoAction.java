/*
 * Stand-in for EMF's RedoAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * redoes the last undone command of the active editor's editing domain.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Redoes the last undone command on the command stack.
 */
public class RedoAction extends Action
{
    protected EditingDomain domain;

    public RedoAction()
    {
        super("&Redo");
        setEnabled(false);
    }

    /**
     * Takes the editing domain of the given part, or none when it has no editing domain.
     */
    public void setActiveWorkbenchPart(IWorkbenchPart workbenchPart)
    {
        domain = workbenchPart instanceof IEditingDomainProvider ? ((IEditingDomainProvider)workbenchPart).getEditingDomain() : null;
    }

    /**
     * Updates the enablement and the text from the command stack.
     */
    public void update()
    {
        Command redoCommand = domain != null ? domain.getCommandStack().getRedoCommand() : null;
        setEnabled(domain != null && domain.getCommandStack().canRedo());
        setText(redoCommand != null && redoCommand.getLabel() != null ? "&Redo " + redoCommand.getLabel() : "&Redo");
    }

    @Override
    public void run()
    {
        if (domain != null)
        {
            domain.getCommandStack().redo();
        }
    }
}
