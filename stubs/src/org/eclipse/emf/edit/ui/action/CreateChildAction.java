/*
 * Stand-in for EMF's CreateChildAction (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * creates, in the one selected object, the child a new-child descriptor describes (CreateChildCommand).
 */
package org.eclipse.emf.edit.ui.action;

import java.util.Collection;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.UnexecutableCommand;
import org.eclipse.emf.edit.command.CreateChildCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;

/**
 * Creates a child of the selected object.
 */
public class CreateChildAction extends StaticSelectionCommandAction
{
    protected Object descriptor;

    /**
     * Creates the action for the descriptor (from EditingDomain.getNewChildDescriptors) on the selection in the editor.
     */
    public CreateChildAction(IEditorPart editorPart, ISelection selection, Object descriptor)
    {
        super(editorPart);
        this.descriptor = descriptor;
        configureAction(selection);
    }

    @Override
    protected Command createActionCommand(EditingDomain editingDomain, Collection<Object> collection)
    {
        Object owner = collection.size() == 1 ? getOwner(editingDomain, collection.iterator().next()) : null;
        return owner == null ? UnexecutableCommand.INSTANCE : CreateChildCommand.create(editingDomain, owner, descriptor, collection);
    }

    /**
     * The object the new child goes into: the selected one.
     */
    protected Object getOwner(EditingDomain editingDomain, Object selected)
    {
        return selected;
    }
}
