/*
 * Stand-in for EMF's DeleteAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * removes the selected objects (DeleteCommand, which also clears the references to them, or RemoveCommand).
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.command.RemoveCommand;

/**
 * Deletes the selected objects.
 */
public class DeleteAction extends CommandActionHandler
{
    protected boolean removeAllReferences;

    /**
     * Creates the action; with removeAllReferences, references to the deleted objects are removed too.
     */
    public DeleteAction(boolean removeAllReferences)
    {
        super("&Delete");
        this.removeAllReferences = removeAllReferences;
    }

    @Override
    protected Command createCommand(Collection<Object> selection)
    {
        return removeAllReferences ? DeleteCommand.create(domain, selection) : RemoveCommand.create(domain, selection);
    }
}
