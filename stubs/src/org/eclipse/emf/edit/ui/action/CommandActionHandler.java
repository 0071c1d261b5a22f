/*
 * Stand-in for EMF's CommandActionHandler (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * the base of the edit actions, which build an EMF command on the selection of the active editor's
 * editing domain, are enabled when it can execute, and execute it on the domain's command stack.
 */
package org.eclipse.emf.edit.ui.action;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 * An action that executes a command built on the selection.
 */
public abstract class CommandActionHandler extends BaseSelectionListenerAction
{
    protected EditingDomain domain;

    protected Command command;

    protected CommandActionHandler(String text)
    {
        super(text);
    }

    /**
     * Takes the editing domain of the given part, or none when it has no editing domain.
     */
    public void setActiveWorkbenchPart(IWorkbenchPart workbenchPart)
    {
        domain = workbenchPart instanceof IEditingDomainProvider ? ((IEditingDomainProvider)workbenchPart).getEditingDomain() : null;
    }

    /**
     * Builds the command on the selection; the action is enabled when it can execute.
     */
    @Override
    protected boolean updateSelection(IStructuredSelection selection)
    {
        command = domain != null ? createCommand(new ArrayList<Object>(selection.toList())) : null;
        return command != null && command.canExecute();
    }

    /**
     * Returns the command of this action on the selected objects.
     */
    protected abstract Command createCommand(Collection<Object> selection);

    @Override
    public void run()
    {
        if (domain != null && command != null)
        {
            domain.getCommandStack().execute(command);
        }
    }
}
