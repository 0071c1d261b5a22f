/*
 * Edits a .md file as a tree of its nodes over a transactional editing domain. init builds the
 * adapter factory and the domain, loads the resource and registers a dependencies listener with
 * the cache service; createPartControl then builds the tree over that resource, so it must run
 * after init. Command stack changes fire the dirty property, and isDirty and doSave both use the
 * stack's save point. Changes from the item providers, and a resource of the set being loaded or
 * unloaded, refresh the tree on the display thread. dispose undoes what init registered.
 */
package com.torrimex.md.presentation;

import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.DocumentRoot;
import com.torrimex.md.presentation.internal.DependenciesResourceChangeListener;
import com.zenriza.ui.custom.out.PropertiesBrowserPage;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.ITreeItemContentProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * The editor of .md files: a tree of the nodes of the file, over a transactional editing domain whose command stack
 * makes it dirty and whose save writes the file.
 */
public class MdEditor extends EditorPart implements IEditingDomainProvider, IViewerProvider, IMenuListener
{
    public static final String ID = "com.torrimex.md.presentation.MdEditorID";

    protected ComposedAdapterFactory adapterFactory;

    protected TransactionalEditingDomain editingDomain;

    protected TreeViewer viewer;

    protected Resource resource;

    private DependenciesResourceChangeListener dependenciesListener;

    private PropertiesBrowserPage propertiesPage;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        setSite(site);
        setInputWithNotify(input);
        setPartName(input.getName());
        adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
        editingDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain(new ResourceSetImpl());
        // The dirty notice goes through asyncExec, so it runs on the display thread after the
        // command, whichever thread executed it.
        editingDomain.getCommandStack().addCommandStackListener(event -> getSite().getShell().getDisplay()
            .asyncExec(() -> firePropertyChange(PROP_DIRTY)));
        // File inputs become a platform resource URI from their workspace path; any other input is
        // cast to URIEditorInput and its fragment dropped, so the whole resource is loaded.
        URI uri = input instanceof IFileEditorInput
            ? URI.createPlatformResourceURI(((IFileEditorInput)input).getFile().getFullPath().toString(), true)
            : ((URIEditorInput)input).getURI().trimFragment();
        try
        {
            resource = editingDomain.getResourceSet().getResource(uri, true);
        }
        catch (RuntimeException exception)
        {
            // With loading off, getResource returns the resource that the failed demand load left
            // in the set, or null, so the editor opens on whatever was read after the error is
            // logged and shown.
            resource = editingDomain.getResourceSet().getResource(uri, false);
            MdEditorPlugin.INSTANCE.log(exception);
            MessageDialog.openError(site.getShell(), Messages.MdEditor_15, Messages.MdEditor_16 + exception.getMessage());
        }
        // The listener watches the editor's resource set; dispose removes it from the cache
        // service.
        dependenciesListener = new DependenciesResourceChangeListener(editingDomain.getResourceSet());
        E4InjectorHelper.getService(ICacheService.class).addBatchedListener(dependenciesListener);
    }

    @Override
    public void createPartControl(Composite parent)
    {
        viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        viewer.setContentProvider(new ITreeContentProvider()
        {
            public Object[] getElements(Object input)
            {
                // A document root is shown as its root node, so the tree starts at the node rather
                // than at the wrapper; other contents are shown as they are.
                return input instanceof Resource ? ((Resource)input).getContents().stream()
                    .map(o -> o instanceof DocumentRoot ? ((DocumentRoot)o).getNode() : o).toArray() : new Object[0];
            }

            public Object[] getChildren(Object element)
            {
                // Children come from the item providers; an element with no provider is a leaf.
                ITreeItemContentProvider provider = (ITreeItemContentProvider)adapterFactory.adapt(element, ITreeItemContentProvider.class);
                return provider == null ? new Object[0] : provider.getChildren(element).toArray();
            }

            public Object getParent(Object element)
            {
                ITreeItemContentProvider provider = (ITreeItemContentProvider)adapterFactory.adapt(element, ITreeItemContentProvider.class);
                return provider == null ? null : provider.getParent(element);
            }

            public boolean hasChildren(Object element)
            {
                // Builds the full children array just to test for emptiness.
                return getChildren(element).length > 0;
            }
        });
        viewer.setLabelProvider(new AdapterFactoryLabelProvider(adapterFactory));
        viewer.setInput(resource);
        // Level 2 shows the root nodes with their direct children expanded.
        viewer.expandToLevel(2);
        // Any notification from an item provider refreshes the whole tree, not just the changed
        // element.
        adapterFactory.addListener(notification -> refreshViewer());
        // a resource of the set unloaded and loaded again (DependenciesResourceChangeListener) refreshes the tree too
        editingDomain.getResourceSet().eAdapters().add(new EContentAdapter()
        {
            @Override
            protected void addAdapter(Notifier notifier)
            {
                // Only the resource set and its resources get the adapter, not every model object,
                // so the adapter still sees resources added to the set and their loaded flag
                // changing.
                if (!(notifier instanceof EObject))
                {
                    super.addAdapter(notifier);
                }
            }

            @Override
            public void notifyChanged(Notification notification)
            {
                super.notifyChanged(notification);
                // RESOURCE__IS_LOADED changes both on unload and on a new load, so a dependency
                // reloaded by the listener refreshes the tree twice.
                if (notification.getNotifier() instanceof Resource && notification.getFeatureID(Resource.class) == Resource.RESOURCE__IS_LOADED)
                {
                    refreshViewer();
                }
            }
        });
        getSite().setSelectionProvider(viewer);

        MenuManager contextMenu = new MenuManager("#PopUp");
        contextMenu.setRemoveAllWhenShown(true);
        contextMenu.addMenuListener(this);
        viewer.getControl().setMenu(contextMenu.createContextMenu(viewer.getControl()));
        getSite().registerContextMenu(contextMenu, viewer);
    }

    private void refreshViewer()
    {
        // asyncExec runs the refresh on the display thread; the check skips it when the tree has
        // been disposed before the runnable runs.
        getSite().getShell().getDisplay().asyncExec(() -> {
            if (!viewer.getControl().isDisposed())
            {
                viewer.refresh();
            }
        });
    }

    /**
     * The context menu is filled by the action bar contributor, from the selection as it is now (a command may have changed its nodes).
     */
    public void menuAboutToShow(IMenuManager menuManager)
    {
        ((ISelectionChangedListener)getEditorSite().getActionBarContributor()).selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
        ((IMenuListener)getEditorSite().getActionBarContributor()).menuAboutToShow(menuManager);
    }

    public EditingDomain getEditingDomain()
    {
        return editingDomain;
    }

    public Viewer getViewer()
    {
        return viewer;
    }

    /**
     * The Properties view shows the properties of the selected node.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        if (adapter == IPropertySheetPage.class || adapter == PropertiesBrowserPage.class)
        {
            // One page serves both adapter types; it is rebuilt when there is none yet or its
            // control is gone or disposed.
            if (propertiesPage == null || propertiesPage.getControl() == null || propertiesPage.getControl().isDisposed())
            {
                propertiesPage = new PropertiesBrowserPage(viewer);
            }
            return adapter.cast(propertiesPage);
        }
        return super.getAdapter(adapter);
    }

    @Override
    public boolean isDirty()
    {
        // Dirty while the stack's current command differs from the one at the last save, so
        // undoing back to the save point makes the editor clean again.
        return ((BasicCommandStack)editingDomain.getCommandStack()).isSaveNeeded();
    }

    @Override
    public void doSave(IProgressMonitor monitor)
    {
        try
        {
            // saveIsDone sets the save point only after the write succeeded, then PROP_DIRTY lets
            // the workbench read the clean state.
            resource.save(Collections.emptyMap());
            ((BasicCommandStack)editingDomain.getCommandStack()).saveIsDone();
            firePropertyChange(PROP_DIRTY);
        }
        catch (Exception exception)
        {
            MdEditorPlugin.INSTANCE.log(exception);
            // On failure the save point is left as it was, so the editor stays dirty; cancelling
            // the monitor tells the caller the save did not happen.
            if (monitor != null)
            {
                monitor.setCanceled(true);
            }
            MessageDialog.openError(getSite().getShell(), Messages.MdEditor_15, exception.getMessage());
        }
    }

    @Override
    public boolean isSaveAsAllowed()
    {
        // Save As is not offered, so doSaveAs is left empty.
        return false;
    }

    @Override
    public void doSaveAs()
    {
    }

    @Override
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    @Override
    public void dispose()
    {
        // The listener is removed before the domain is disposed, since it was built over that
        // domain's resource set.
        E4InjectorHelper.getService(ICacheService.class).removeBatchedListener(dependenciesListener);
        editingDomain.dispose();
        adapterFactory.dispose();
        super.dispose();
    }
}
