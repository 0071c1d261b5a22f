/*
 * Stand-in for EMF's StaticSelectionCommandAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * the base of the create-child and create-sibling actions, which build their command once, on the selection
 * they are made for, and take text, tooltip and image from it.
 */
package org.eclipse.emf.edit.ui.action;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CommandActionDelegate;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * An action executing a command built on a fixed selection in the editing domain of an editor.
 */
public abstract class StaticSelectionCommandAction extends Action
{
    protected EditingDomain editingDomain;

    protected Command command;

    /**
     * Takes the editing domain of the editor, if it has one.
     */
    protected StaticSelectionCommandAction(IEditorPart editorPart)
    {
        if (editorPart instanceof IEditingDomainProvider)
        {
            editingDomain = ((IEditingDomainProvider)editorPart).getEditingDomain();
        }
    }

    /**
     * Builds the command on the selection and takes enablement, text, tooltip and image from it.
     */
    protected void configureAction(ISelection selection)
    {
        if (editingDomain != null && selection instanceof IStructuredSelection)
        {
            command = createActionCommand(editingDomain, new ArrayList<Object>(((IStructuredSelection)selection).toList()));
        }
        else
        {
            command = UnexecutableCommand.INSTANCE;
        }
        setEnabled(command.canExecute());

        if (command instanceof CommandActionDelegate)
        {
            CommandActionDelegate delegate = (CommandActionDelegate)command;
            if (delegate.getText() != null)
            {
                setText(delegate.getText());
            }
            setToolTipText(delegate.getToolTipText());
            setImageDescriptor(ExtendedImageRegistry.getInstance().getImageDescriptor(delegate.getImage()));
        }
    }

    /**
     * Returns the command of this action on the selected objects.
     */
    protected abstract Command createActionCommand(EditingDomain editingDomain, Collection<Object> collection);

    @Override
    public void run()
    {
        if (editingDomain != null)
        {
            editingDomain.getCommandStack().execute(command);
        }
    }
}
