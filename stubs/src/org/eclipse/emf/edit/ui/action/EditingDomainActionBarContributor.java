/*
 * Stand-in for EMF's EditingDomainActionBarContributor (bundle org.eclipse.emf.edit.ui), which no registry serves:
 * the action bar contributor of EMF editors. It makes the undo, redo, cut, copy, paste and delete actions work on
 * the editing domain of the active editor (an IEditingDomainProvider), registers them as the workbench's global
 * action handlers, and fills the editor's context menu with them.
 */
package org.eclipse.emf.edit.ui.action;

import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * The action bar contributor of an editor working on an EMF editing domain.
 */
public abstract class EditingDomainActionBarContributor extends EditorActionBarContributor implements IMenuListener, IPropertyListener
{
    /**
     * Style flag: the "additions" group of the context menu comes after the edit actions, not before them.
     */
    public static final int ADDITIONS_LAST_STYLE = 0x1;

    protected int style;

    /**
     * The active editor, when it provides an editing domain.
     */
    protected IEditorPart activeEditor;

    protected DeleteAction deleteAction;

    protected CutAction cutAction;

    protected CopyAction copyAction;

    protected PasteAction pasteAction;

    protected UndoAction undoAction;

    protected RedoAction redoAction;

    protected LoadResourceAction loadResourceAction;

    protected ControlAction controlAction;

    protected ValidateAction validateAction;

    /**
     * Creates a contributor with the given style (0 or {@link #ADDITIONS_LAST_STYLE}).
     */
    public EditingDomainActionBarContributor(int style)
    {
        this.style = style;
    }

    /**
     * Creates the edit actions and registers them as global action handlers.
     */
    @Override
    public void init(IActionBars actionBars)
    {
        super.init(actionBars);
        ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

        deleteAction = new DeleteAction(removeAllReferencesOnDelete());
        deleteAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

        cutAction = new CutAction();
        cutAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_CUT));
        actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);

        copyAction = new CopyAction();
        copyAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);

        pasteAction = new PasteAction();
        pasteAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
        actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);

        undoAction = new UndoAction();
        undoAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
        actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);

        redoAction = new RedoAction();
        redoAction.setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
        actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
    }

    /**
     * Remembers the editor when it provides an editing domain, and points the edit actions at it.
     */
    @Override
    public void setActiveEditor(IEditorPart part)
    {
        super.setActiveEditor(part);
        if (part != activeEditor)
        {
            if (activeEditor != null)
            {
                deactivate();
            }
            activeEditor = part instanceof IEditingDomainProvider ? part : null;
            if (activeEditor != null)
            {
                activate();
            }
        }
    }

    /**
     * Detaches the edit actions from the active editor.
     */
    public void deactivate()
    {
        activeEditor.removePropertyListener(this);
        deleteAction.setActiveWorkbenchPart(null);
        cutAction.setActiveWorkbenchPart(null);
        copyAction.setActiveWorkbenchPart(null);
        pasteAction.setActiveWorkbenchPart(null);
        undoAction.setActiveWorkbenchPart(null);
        redoAction.setActiveWorkbenchPart(null);

        ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
        if (selectionProvider != null)
        {
            selectionProvider.removeSelectionChangedListener(deleteAction);
            selectionProvider.removeSelectionChangedListener(cutAction);
            selectionProvider.removeSelectionChangedListener(copyAction);
            selectionProvider.removeSelectionChangedListener(pasteAction);
        }
    }

    /**
     * Attaches the edit actions to the active editor: its editing domain, its selection, its property changes.
     */
    public void activate()
    {
        activeEditor.addPropertyListener(this);
        deleteAction.setActiveWorkbenchPart(activeEditor);
        cutAction.setActiveWorkbenchPart(activeEditor);
        copyAction.setActiveWorkbenchPart(activeEditor);
        pasteAction.setActiveWorkbenchPart(activeEditor);
        undoAction.setActiveWorkbenchPart(activeEditor);
        redoAction.setActiveWorkbenchPart(activeEditor);

        ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
        if (selectionProvider != null)
        {
            selectionProvider.addSelectionChangedListener(deleteAction);
            selectionProvider.addSelectionChangedListener(cutAction);
            selectionProvider.addSelectionChangedListener(copyAction);
            selectionProvider.addSelectionChangedListener(pasteAction);
        }
        update();
    }

    /**
     * Updates the edit actions from the current selection and command stack.
     */
    public void update()
    {
        ISelectionProvider selectionProvider = activeEditor.getSite().getSelectionProvider();
        if (selectionProvider != null)
        {
            ISelection selection = selectionProvider.getSelection();
            IStructuredSelection structuredSelection =
                selection instanceof IStructuredSelection ? (IStructuredSelection)selection : StructuredSelection.EMPTY;
            deleteAction.selectionChanged(structuredSelection);
            cutAction.selectionChanged(structuredSelection);
            copyAction.selectionChanged(structuredSelection);
            pasteAction.selectionChanged(structuredSelection);
        }
        undoAction.update();
        redoAction.update();
    }

    /**
     * Updates the edit actions when the active editor changes a property (its dirty state after each command).
     */
    public void propertyChanged(Object source, int propertyId)
    {
        update();
    }

    /**
     * Fills the context menu: the "edit" group with undo, redo, cut, copy, paste and delete,
     * the "additions" group (before or after them, by style) and the "additions-end" group, then the global actions.
     */
    public void menuAboutToShow(IMenuManager menuManager)
    {
        if ((style & ADDITIONS_LAST_STYLE) == 0)
        {
            menuManager.add(new Separator("additions"));
        }
        menuManager.add(new Separator("edit"));

        menuManager.add(new ActionContributionItem(undoAction));
        menuManager.add(new ActionContributionItem(redoAction));
        menuManager.add(new Separator());
        menuManager.add(new ActionContributionItem(cutAction));
        menuManager.add(new ActionContributionItem(copyAction));
        menuManager.add(new ActionContributionItem(pasteAction));
        menuManager.add(new Separator());
        menuManager.add(new ActionContributionItem(deleteAction));
        menuManager.add(new Separator());

        if ((style & ADDITIONS_LAST_STYLE) != 0)
        {
            menuManager.add(new Separator("additions"));
            menuManager.add(new Separator());
        }
        menuManager.add(new Separator("additions-end"));

        addGlobalActions(menuManager);
    }

    /**
     * Inserts the validate, control and load-resource actions that are set, before the "additions" group
     * (ADDITIONS_LAST_STYLE) or the "additions-end" group.
     */
    protected void addGlobalActions(IMenuManager menuManager)
    {
        String key = (style & ADDITIONS_LAST_STYLE) == 0 ? "additions-end" : "additions";
        if (validateAction != null)
        {
            menuManager.insertBefore(key, new ActionContributionItem(validateAction));
        }
        if (controlAction != null)
        {
            menuManager.insertBefore(key, new ActionContributionItem(controlAction));
        }
        if (validateAction != null || controlAction != null)
        {
            menuManager.insertBefore(key, new Separator());
        }
        if (loadResourceAction != null)
        {
            menuManager.insertBefore("additions-end", new ActionContributionItem(loadResourceAction));
            menuManager.insertBefore("additions-end", new Separator());
        }
    }

    /**
     * Whether delete also removes all references to the deleted objects (DeleteCommand) rather than only
     * removing them from their container (RemoveCommand).
     */
    protected boolean removeAllReferencesOnDelete()
    {
        return false;
    }

    /**
     * Detaches the edit actions from the active editor.
     */
    @Override
    public void dispose()
    {
        if (activeEditor != null)
        {
            deactivate();
            activeEditor = null;
        }
        super.dispose();
    }
}
