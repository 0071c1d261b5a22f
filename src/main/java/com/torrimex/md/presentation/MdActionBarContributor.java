/*
 * Builds the menus and tool bar entries for an EMF model editor and keeps them in step with
 * whatever is selected in it. setActiveEditor moves this listener to the new editor's selection
 * provider and fires a synthetic event. selectionChanged then strips the previous items with
 * depopulateAll, recomputes the create-child, create-sibling, custom, change-to and create-file
 * action collections from the editing domain and MdMenuUtil, and refills the menu-bar submenus
 * that contributeToMenu created. menuAboutToShow builds the pop-up menu from the same cached
 * collections. Those collections are shared state: depopulateAll finds items to remove through
 * them, so they may be replaced only after it has run.
 */
package com.torrimex.md.presentation;

import com.zenriza.md.ui.editor.ui.MdMenuUtil;
import com.zenriza.ui.custom.out.tools.MenuManagerCleaner;
import com.semarchy.xdi.designer.core.models.MetaDataLinkCapability;
import com.torrimex.md.Configuration;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.provider.MdEditPlugin;
import com.torrimex.tech.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedImage;
import org.eclipse.emf.edit.ui.action.ControlAction;
import org.eclipse.emf.edit.ui.action.CreateChildAction;
import org.eclipse.emf.edit.ui.action.CreateSiblingAction;
import org.eclipse.emf.edit.ui.action.EditingDomainActionBarContributor;
import org.eclipse.emf.edit.ui.action.LoadResourceAction;
import org.eclipse.emf.edit.ui.action.ValidateAction;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.internal.EditorActionBars;

/**
 * This is the action bar contributor for the Md model editor.
 * 
 * 
 */
public class MdActionBarContributor extends EditingDomainActionBarContributor implements ISelectionChangedListener
{
    /**
     * This keeps track of the active editor part.
     * 
     * 
     */
    protected IEditorPart activeEditorPart;

    /**
     * This keeps track of the current selection provider.
     * 
     * 
     */
    protected ISelectionProvider selectionProvider;

    /**
     * This action opens the Properties view.
     * 
     * 
     */
    protected IAction showPropertiesViewAction =
        new Action(MdEditorPlugin.INSTANCE.getString("_UI_ShowPropertiesView_menu_item"))
        {
            @Override
            public void run()
            {
                try
                {
                    // Opens the standard Properties view by its platform id; a failure to create
                    // the view is logged and not shown to the user.
                    getPage().showView("org.eclipse.ui.views.PropertySheet");
                }
                catch (PartInitException exception)
                {
                    MdEditorPlugin.INSTANCE.log(exception);
                }
            }
        };

    /**
     * This action refreshes the viewer of the current editor if the editor
     * implements {@link org.eclipse.emf.common.ui.viewer.IViewerProvider}.
     * 
     * 
     */
    protected IAction refreshViewerAction =
        new Action(MdEditorPlugin.INSTANCE.getString("_UI_RefreshViewer_menu_item"))
        {
            @Override
            public boolean isEnabled()
            {
                // Computed on every query, so enablement follows editor switches without any
                // listener; editors that expose no viewer leave this action disabled.
                return activeEditorPart instanceof IViewerProvider;
            }

            @Override
            public void run()
            {
                if (activeEditorPart instanceof IViewerProvider)
                {
                    Viewer viewer = ((IViewerProvider)activeEditorPart).getViewer();
                    // The provider can hand back no viewer, in which case refresh is skipped
                    // rather than failing.
                    if (viewer != null)
                    {
                        viewer.refresh();
                    }
                }
            }
        };

    /**
     * This will contain one "create child" action for each of the possible
     * kinds of children that can be created.
     * 
     * 
     */
    protected Collection<IAction> createChildActions;

    /**
     * This is the menu manager into which menu contribution items should be
     * added for creating child objects.
     * 
     * 
     */
    protected IMenuManager createChildMenuManager;

    /**
     * This will contain one "create sibling" action for each of the possible
     * kinds of siblings that can be created.
     * 
     * 
     */
    protected Collection<IAction> createSiblingActions;

    /**
     * This is the menu manager into which menu contribution items should be
     * added for creating sibling objects.
     * 
     * 
     */
    protected IMenuManager createSiblingMenuManager;

    /**
     * Editor-menu submenu for customActions; it is created in contributeToMenu, so it stays null
     * until then, and the null checks in selectionChanged and depopulateAll rely on that.
     */
    private IMenuManager customActionMenuManager;

    /**
     * Actions from MdMenuUtil for a selection made only of MetaDataLinkCapability objects, or null
     * when none apply; depopulateAll also uses it to find the stale menu items to remove.
     */
    private Collection<IAction> customActions;

    /**
     * Create-child wizard actions for a single MetaDataLinkCapability; only the pop-up menu adds
     * them, though depopulateAll also strips them from createChildMenuManager. A multi-selection
     * leaves an empty list here.
     */
    private Collection<IAction> customChildActions;

    /**
     * Editor-menu submenu that shows changeToActions; null until contributeToMenu runs.
     */
    private IMenuManager changeToMenuManager;

    /**
     * Actions that MdMenuUtil returns for a single MdNode selection; null for any other selection.
     */
    private Collection<IAction> changeToActions;

    /**
     * Create-file actions for a single MdNode selection; both create-child menus list them
     * alongside the generated child actions.
     */
    private Collection<IAction> customCreateFileActions;

    /**
     * This creates an instance of the contributor.
     * 
     * 
     */
    public MdActionBarContributor()
    {
        super(ADDITIONS_LAST_STYLE);
        // These three actions are held in base-class fields; dispose sets them back to null.
        loadResourceAction = new LoadResourceAction();
        validateAction = new ValidateAction();
        controlAction = new ControlAction();
    }

    /**
     * This adds Separators for editor additions to the tool bar.
     * 
     * 
     */
    @Override
    public void contributeToToolBar(IToolBarManager toolBarManager)
    {
        // Only named groups are added, giving other contributions ids to insert into; no actions
        // are placed on the tool bar.
        toolBarManager.add(new Separator("md-settings"));
        toolBarManager.add(new Separator("md-additions"));
    }

    /**
     * This adds to the menu bar a menu and some separators for editor
     * additions, as well as the sub-menus for object creation items.
     * 
     * 
     */
    @Override
    public void contributeToMenu(IMenuManager menuManager)
    {
        // Nothing is contributed to the workbench main menu bar; the submenu fields then stay null
        // and every later populate or depopulate step skips them.
        if (menuManager.getId().equals("org.eclipse.ui.main.menu"))
        {
            return;
        }
        super.contributeToMenu(menuManager);

        IMenuManager submenuManager =
            new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_MdEditor_menu"),"com.torrimex.mdMenuID");
        // The editor's own menu is placed directly after the parent's "additions" group.
        menuManager.insertAfter("additions", submenuManager);

        // These four separators are the group ids used below: the submenus go before "additions"
        // and addGlobalActions places its items after "additions-end".
        submenuManager.add(new Separator("settings"));
        submenuManager.add(new Separator("actions"));
        submenuManager.add(new Separator("additions"));
        submenuManager.add(new Separator("additions-end"));

        // Prepare for CreateChild item addition or removal.
        //
        createChildMenuManager =
            new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_CreateChild_menu_item"));
        // Each insertBefore("additions") lands just before that separator, so the four submenus
        // end up in call order: create child, create sibling, custom, change to.
        submenuManager.insertBefore("additions", createChildMenuManager);

        // Prepare for CreateSibling item addition or removal.
        //
        createSiblingMenuManager =
            new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_CreateSibling_menu_item"));
        submenuManager.insertBefore("additions", createSiblingMenuManager);

        customActionMenuManager =
            new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_Custom_Md_menu_item"));
        submenuManager.insertBefore("additions", customActionMenuManager);

        changeToMenuManager =
            new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_Change_To_Md_menu_item"));
        submenuManager.insertBefore("additions", changeToMenuManager);

        // Force an update because Eclipse hides empty menus now.
        //
        submenuManager.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager menuManager)
            {
                // Refreshes every item when the menu opens, so submenus that are filled after the
                // menu was built still appear.
                menuManager.updateAll(true);
            }
        });

        addGlobalActions(submenuManager);
    }

    /**
     * When the active editor changes, this remembers the change and registers
     * with it as a selection provider.
     * 
     * 
     */
    @Override
    public void setActiveEditor(IEditorPart part)
    {
        super.setActiveEditor(part);
        activeEditorPart = part;

        // Switch to the new selection provider.
        //
        if (selectionProvider != null)
        {
            // Detach from the previous editor's provider first, so selection events from an
            // inactive editor no longer rebuild these menus.
            selectionProvider.removeSelectionChangedListener(this);
        }
        if (part == null)
        {
            selectionProvider = null;
            // activeEditor is the base-class field; it is cleared together with the provider when
            // no editor is active.
            activeEditor = null;
        }
        else
        {
            selectionProvider = part.getSite().getSelectionProvider();
            selectionProvider.addSelectionChangedListener(this);

            // Fake a selection changed event to update the menus.
            //
            if (selectionProvider.getSelection() != null)
            {

                // A synthetic event makes the menus reflect the new editor's current selection at
                // once instead of waiting for the user to change it.
                selectionChanged(new SelectionChangedEvent(selectionProvider, selectionProvider.getSelection()));
            }
        }
    }

    /**
     * This implements {@link org.eclipse.jface.viewers.ISelectionChangedListener},
     * handling {@link org.eclipse.jface.viewers.SelectionChangedEvent}s by querying
     * for the children and siblings that can be added to the selected object and
     * updating the menus accordingly.
     * 
     * 
     */
    @SuppressWarnings("unchecked")
    public void selectionChanged(SelectionChangedEvent event)
    {

        // Remove any menu items for old selection.
        //
        depopulateAll();
        // Reset only after depopulateAll, which still needs the previous collections to find the
        // items to remove; a null collection later means nothing to add.
        customActions = customChildActions = changeToActions = customCreateFileActions = null;

        // Query the new selection for appropriate new child/sibling descriptors
        //
        Collection<?> newChildDescriptors = null;
        // Both stay null for an empty or non-structured selection, so the generate methods return
        // empty lists and only the create menus are refilled, with nothing in them.
        Collection<?> newSiblingDescriptors = null;

        ISelection selection = event.getSelection();
        // Multi-selection path: only custom actions are computed, and it returns early, so the
        // menu-bar submenus stay empty after depopulateAll and only the pop-up menu shows
        // customActions.
        if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() > 1)
        {
            // All elements must be MetaDataLinkCapability; for example, two links plus one MdNode
            // stops at the MdNode and yields no custom actions.
            boolean forMdLinkCapabilities = true;
            for (final Object e : ((IStructuredSelection)selection).toList())
            {
                if (!(e instanceof MetaDataLinkCapability))
                {
                    forMdLinkCapabilities = false;
                    break;
                }
            }
            if (forMdLinkCapabilities)
            {
                customActions = new ArrayList<IAction>();
                // MdMenuUtil receives the whole list and the active shell.
                customActions.addAll(MdMenuUtil.getExecutableAction(((IStructuredSelection)selection).toList(),
                    Display.getCurrent().getActiveShell(),
                    true,
                    false));
            }
            else
            {
                customActions = null;
            }

            customCreateFileActions = null;
            customChildActions = new ArrayList<IAction>();
            changeToActions = null;
            createChildActions = null;
            createSiblingActions = null;
            // createChildActions and createSiblingActions are nulled here because the generate
            // step below is skipped on this path.
            return;
        }
        else if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() == 1)
        {
            final Object object = ((IStructuredSelection)selection).getFirstElement();

            // Requires the active editor to be an IEditingDomainProvider; the cast fails for any
            // other editor.
            EditingDomain domain = ((IEditingDomainProvider)activeEditorPart).getEditingDomain();

            newChildDescriptors = domain.getNewChildDescriptors(object, null);
            // Drops the single descriptor for the MetaDataLink feature so that generic
            // create-child never offers it; the break right after remove keeps the loop from
            // continuing over a collection it has just changed.
            for (final Object desc : newChildDescriptors)
            {
                if (desc instanceof CommandParameter)
                {
                    if (((CommandParameter)desc).getEStructuralFeature() == MdPackage.eINSTANCE.getMdNode_MetaDataLink())
                    {
                        newChildDescriptors.remove(desc);
                        break;
                    }
                }
            }

            // A null owner with the object as sibling asks the domain for what can be created next
            // to the object.
            newSiblingDescriptors = domain.getNewChildDescriptors(null, object);
            if (object instanceof MetaDataLinkCapability)
            {
                // Custom actions are collected in this order, with nulls skipped: property page,
                // wizard, create-child wizards (false), then executable actions; the create-child
                // wizards passed true go to customChildActions instead.
                customActions = new ArrayList<IAction>();
                IAction aa = MdMenuUtil.getPropertyPageAction(selection);

                if (aa != null)
                {
                    customActions.add(aa);
                }
                aa = MdMenuUtil.getWizardAction(selection);
                if (aa != null)
                {
                    customActions.add(aa);
                }
                customActions.addAll(MdMenuUtil.getCreateChildWizard(selection, false));
                customActions.addAll(MdMenuUtil.getExecutableAction(((MetaDataLinkCapability)object),
                    Display.getCurrent().getActiveShell(),
                    true,
                    false));
                customChildActions = new ArrayList<IAction>();
                customChildActions.addAll(MdMenuUtil.getCreateChildWizard(selection, true));

            }
            else
            {
                customActions = null;
            }
            if (object instanceof MdNode)
            {

                // Reads the provider's current selection rather than the event's, which matches it
                // for the events this class fires itself.
                customCreateFileActions = MdMenuUtil.getCreateFileAction((MdNode)object, selectionProvider.getSelection());
                changeToActions = MdMenuUtil.getChangeToAction(selection);
            }
            else
            {
                // customCreateFileActions needs no reset here; it was already nulled at the start
                // of the method.
                changeToActions = null;
            }
        }
        // Generate actions for selection; populate and redraw the menus.
        //
        createChildActions = generateCreateChildActions(newChildDescriptors, selection);
        // Each generate method returns an empty list when its descriptors are null, so these
        // fields are never null after this point.
        createSiblingActions = generateCreateSiblingActions(newSiblingDescriptors, selection);

        if (createChildMenuManager != null)
        {
            // Create-file actions are added before the generated child actions, so they head the
            // menu-bar create-child submenu; customChildActions appear only in the pop-up menu.
            populateManager(createChildMenuManager, customCreateFileActions, null);
            populateManager(createChildMenuManager, createChildActions, null);
            createChildMenuManager.update(true);
        }
        if (createSiblingMenuManager != null)
        {
            populateManager(createSiblingMenuManager, createSiblingActions, null);
            createSiblingMenuManager.update(true);
        }
        if (customActionMenuManager != null)
        {
            populateManager(customActionMenuManager, customActions, null);

            customActionMenuManager.update(true);
        }
        if (changeToMenuManager != null)
        {
            populateManager(changeToMenuManager, changeToActions, null);
            changeToMenuManager.update(true);
        }
    }

    /**
     * Removes from each menu-bar submenu the items whose actions are held in the current
     * collections; selectionChanged and dispose both call it before they replace or clear those
     * collections.
     */
    private void depopulateAll()
    {
        // Remove the old menu items
        if (createChildMenuManager != null)
        {
            depopulateManager(createChildMenuManager, customCreateFileActions);
            depopulateManager(createChildMenuManager, createChildActions);
            depopulateManager(createChildMenuManager, customChildActions);
        }
        if (createSiblingMenuManager != null)
        {
            depopulateManager(createSiblingMenuManager, createSiblingActions);
        }
        if (customActionMenuManager != null)
        {
            depopulateManager(customActionMenuManager, customActions);
        }
        if (changeToMenuManager != null)
        {
            depopulateManager(changeToMenuManager, changeToActions);
        }
    }

    /**
     * This generates a {@link org.eclipse.emf.edit.ui.action.CreateChildAction}
     * for each object in
     * <code>descriptors</code>,
     * and returns the collection of these actions.
     * 
     * 
     */
    protected Collection<IAction> generateCreateChildActions(Collection<?> descriptors, ISelection selection)
    {
        // Every descriptor is cast to CommandParameter, so the domain must return only those.
        // Descriptors for the Template feature still get an action built, but it is not returned;
        // for [configuration A, template B] the result holds only A's action.
        Collection<IAction> actions = new ArrayList<IAction>();
        if (descriptors != null)
        {
            for (Object descriptor : descriptors)
            {
                final CommandParameter cp = (CommandParameter)descriptor;
                final IAction action = new CreateChildAction(activeEditorPart, selection, descriptor);
                if (cp.getValue() instanceof Configuration)
                {
                    // The concrete StructuredSelection cast means the selection must be that
                    // class; label and icon are changed only when the selected parent is an
                    // MdNode.
                    if (((StructuredSelection)selection).getFirstElement() instanceof MdNode)
                    {
                        updAction(action,
                            (MdNode)((StructuredSelection)selection).getFirstElement(),
                            (Configuration)cp.getValue());
                    }
                }
                if (cp.feature != MdPackage.eINSTANCE.getMdNode_Template())
                {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * Labels and decorates a create action from a Level: a plain Configuration child takes the
     * parent's level, while an MdNode child resolves its own level against the parent's resource.
     * A null level leaves the default text and image unchanged.
     */
    protected void updAction(final IAction action, MdNode parent, Configuration child)
    {

        Level level = null;
        if (!(child instanceof MdNode))
        {
            level = parent.getLevel();
        }
        else
        {
            level = child.getLevel(parent.eResource());
        }
        boolean isConfiguration = false;
        if (level != null)
        {
            if (level.getDisplayName() != null)
            {

                // A plain configuration gets MdActionBarContributor_25 with the display name bound
                // into its {0} placeholder and is flagged for the overlay; an MdNode child uses
                // the display name as is.
                if (!(child instanceof MdNode))
                {
                    action.setText(Messages.bind(Messages.MdActionBarContributor_25, level.getDisplayName()));
                    isConfiguration = true;
                }
                else
                {
                    action.setText(level.getDisplayName());
                }
            }
            // The icon is checked as non-empty, but the image itself comes from getIconURL. With a
            // null display name isConfiguration stays false, so even a plain configuration then
            // gets the undecorated icon.
            if (level.getIcon() != null && !level.getIcon().equals(""))
            {
                final Object iconUrl = level.getIconURL();
                ImageDescriptor desc = null;
                if (isConfiguration)
                {
                    final List images = new ArrayList();
                    images.add(ExtendedImageRegistry.getInstance().getImageDescriptor(iconUrl));

                    images.add(MdEditPlugin.INSTANCE.getImage("full/custom/16x16/conf_decoration.png")); //$NON-NLS-1$
                    // The two descriptors are composed in list order: the level icon first, then
                    // the configuration decoration.
                    final ComposedImage composedIcon = new ComposedImage(images);
                    desc = ExtendedImageRegistry.getInstance().getImageDescriptor(composedIcon);
                }
                else
                {
                    desc = ExtendedImageRegistry.getInstance().getImageDescriptor(iconUrl);
                }
                action.setImageDescriptor(desc);
            }
        }
    }

    /**
     * This generates a {@link org.eclipse.emf.edit.ui.action.CreateSiblingAction}
     * for each object in
     * <code>descriptors</code>,
     * and returns the collection of these actions.
     * 
     * 
     */
    protected Collection<IAction> generateCreateSiblingActions(Collection<?> descriptors, ISelection selection)
    {
        // Same as generateCreateChildActions except that no Template filter is applied, so every
        // descriptor yields a sibling action.
        Collection<IAction> actions = new ArrayList<IAction>();
        if (descriptors != null)
        {
            for (Object descriptor : descriptors)
            {
                final CommandParameter cp = (CommandParameter)descriptor;
                final IAction action = new CreateSiblingAction(activeEditorPart, selection, descriptor);
                if (cp.getValue() instanceof Configuration)
                {

                    if (((StructuredSelection)selection).getFirstElement() instanceof MdNode)
                    {
                        updAction(action,
                            (MdNode)((StructuredSelection)selection).getFirstElement(),
                            (Configuration)cp.getValue());
                    }
                }
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * This populates the specified <code>manager</code> with
     * {@link org.eclipse.jface.action.ActionContributionItem}s
     * based on the {@link org.eclipse.jface.action.IAction}s contained in the <code>actions</code>
     * collection, by inserting them before the specified contribution item <code>contributionID</code>.
     * If <code>contributionID</code> is <code>null</code>, they are simply added.
     * 
     */
    protected void populateManager(IContributionManager manager, Collection<? extends IAction> actions, String contributionID)
    {
        // A null collection adds nothing; every call in this class passes a null contributionID,
        // so actions are simply appended.
        if (actions != null)
        {
            for (IAction action : actions)
            {
                if (contributionID != null)
                {
                    manager.insertBefore(contributionID, action);
                }
                else
                {
                    manager.add(action);
                }
            }
        }
    }

    /**
     * This removes from the specified <code>manager</code> all
     * {@link org.eclipse.jface.action.ActionContributionItem}s
     * based on the {@link org.eclipse.jface.action.IAction}s contained in the <code>actions</code>
     * collection.
     * 
     */
    protected void depopulateManager(IContributionManager manager, Collection<? extends IAction> actions)
    {

        if (actions != null)
        {
            // getItems returns a snapshot array, so removing items inside the loop does not
            // disturb the iteration.
            IContributionItem[] items = manager.getItems();
            for (int i = 0; i < items.length; i++)
            {
                // Look into SubContributionItems
                IContributionItem contributionItem = items[i];
                // Items can be wrapped in SubContributionItems, possibly several levels deep; the
                // innermost item is unwrapped before the action is compared.
                while (contributionItem instanceof SubContributionItem)
                {
                    contributionItem = ((SubContributionItem)contributionItem).getInnerItem();
                }

                // Delete the ActionContributionItems with matching action.
                if (contributionItem instanceof ActionContributionItem)
                {
                    IAction action = ((ActionContributionItem)contributionItem).getAction();
                    // Matching goes through the collection's contains, so only the action
                    // instances that were previously added are removed.
                    if (actions.contains(action))
                    {
                        manager.remove(contributionItem);
                    }
                }
            }
        }
    }

    /**
     * This populates the pop-up menu before it appears.
     * 
     */
    @Override
    public void menuAboutToShow(IMenuManager menuManager)
    {
        // Fresh submenus are built each time the pop-up opens, from the cached collections. Each
        // insertBefore("edit") lands just before that group, giving custom, change to, create
        // child, create sibling.
        super.menuAboutToShow(menuManager);
        MenuManager submenuManager = new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_Custom_Md_menu_item"));
        populateManager(submenuManager, customActions, null);
        menuManager.insertBefore("edit", submenuManager); //$NON-NLS-1$
        submenuManager = new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_Change_To_Md_menu_item"));
        populateManager(submenuManager, changeToActions, null);
        menuManager.insertBefore("edit", submenuManager);
        submenuManager = new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_CreateChild_menu_item"));
        populateManager(submenuManager, createChildActions, null);
        // Inside create child, the generated actions come first, then a named separator with the
        // custom wizards, then an unnamed separator with the create-file actions.
        submenuManager.add(new Separator("md.custom.createChild"));
        populateManager(submenuManager, customChildActions, null);
        submenuManager.add(new Separator());
        populateManager(submenuManager, customCreateFileActions, null);
        menuManager.insertBefore("edit", submenuManager); //$NON-NLS-1$
        submenuManager = new MenuManager(MdEditorPlugin.INSTANCE.getString("_UI_CreateSibling_menu_item"));
        populateManager(submenuManager, createSiblingActions, null);
        // The create-sibling submenu is still filled, but it is hidden from the pop-up menu.
        submenuManager.setVisible(false);
        menuManager.insertBefore("edit", submenuManager);

    }

    /**
     * This inserts global actions before the "additions-end" separator.
     * 
     * 
     */
    @Override
    protected void addGlobalActions(IMenuManager menuManager)
    {
        // The group is placed after "additions-end"; each later insertAfter("ui-actions") goes
        // directly below the separator, so refresh, added second, appears above show properties.
        menuManager.insertAfter("additions-end", new Separator("ui-actions"));
        menuManager.insertAfter("ui-actions", showPropertiesViewAction);

        // Copies the computed enablement into the action's stored state, so the menu built now
        // reflects the editor active at this moment.
        refreshViewerAction.setEnabled(refreshViewerAction.isEnabled());
        menuManager.insertAfter("ui-actions", refreshViewerAction);
        super.addGlobalActions(menuManager);

        MenuManagerCleaner.removeEmfEditorEntries(menuManager);
    }

    /**
     * This ensures that a delete action will clean up all references to deleted objects.
     * 
     * 
     */
    @Override
    protected boolean removeAllReferencesOnDelete()
    {
        return true;
    }

    @Override
    public void dispose()
    {
        // depopulateAll runs while the collections still hold their actions, before they are
        // cleared and nulled below.
        super.dispose();
        depopulateAll();
        ((EditorActionBars)getActionBars()).clearGlobalActionHandlers();
        ((EditorActionBars)getActionBars()).deactivate();
        ((EditorActionBars)getActionBars()).setEditorContributor(null);

        deleteAction = null;
        redoAction = null;
        undoAction = null;
        selectionProvider = null;
        pasteAction = null;
        controlAction = null;
        loadResourceAction = null;
        validateAction = null;
        copyAction = null;
        cutAction = null;

        // Each collection is cleared before its reference is dropped, and each menu manager is
        // disposed before it is nulled.
        if (createChildActions != null)
        {

            createChildActions.clear();
        }
        createChildActions = null;
        if (createChildMenuManager != null)
        {

            createChildMenuManager.dispose();
        }
        createChildMenuManager = null;
        if (createSiblingActions != null)
        {

            createSiblingActions.clear();
        }
        createSiblingActions = null;
        if (createSiblingMenuManager != null)
        {

            createSiblingMenuManager.dispose();
        }
        createSiblingMenuManager = null;

        if (customActions != null)
        {
            customActions.clear();
        }
        customActions = null;

        if (customChildActions != null)
        {
            customChildActions.clear();
        }
        customChildActions = null;

        if (customCreateFileActions != null)
        {
            customCreateFileActions.clear();
        }
        customCreateFileActions = null;

        if (customActionMenuManager != null)
        {
            customActionMenuManager.dispose();
        }
        customActionMenuManager = null;
        if (changeToMenuManager != null)
        {
            changeToMenuManager.dispose();
        }
        if (changeToActions != null)
        {
            changeToActions.clear();
        }
        refreshViewerAction = null;
        showPropertiesViewAction = null;
        try
        {
            // Any exception from re-initialising with null is swallowed, so disposal runs on to
            // the final detach.
            this.init(null);
        }
        catch (final Exception e)
        {
        }
        try
        {
            ((EditorActionBars)getActionBars()).setEditorContributor(null);
        }
        catch (final Exception e)
        {
        }

    }

}
