/*
 * Stand-in for EMF's UndoAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * undoes the last command of the active editor's editing domain.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Undoes the last command on the command stack.
 */
public class UndoAction extends Action
{
    protected EditingDomain domain;

    public UndoAction()
    {
        super("&Undo");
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
        Command undoCommand = domain != null ? domain.getCommandStack().getUndoCommand() : null;
        setEnabled(domain != null && domain.getCommandStack().canUndo());
        setText(undoCommand != null && undoCommand.getLabel() != null ? "&Undo " + undoCommand.getLabel() : "&Undo");
    }

    @Override
    public void run()
    {
        if (domain != null)
        {
            domain.getCommandStack().undo();
        }
    }
}
