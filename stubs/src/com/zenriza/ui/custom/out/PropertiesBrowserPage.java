/*
 * Stand-in for the designer's PropertiesBrowserPage (com.zenriza.ui.custom.out), which no registry serves:
 * the page an editor embeds (and shows in the Properties view) with the properties of its selected object. The stand-in lists them in a
 * read-only table: the EMF item property descriptors of the object when its item provider has some, else its
 * EMF attributes.
 */
package com.zenriza.ui.custom.out;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;

/**
 * A page listing the properties of the object selected in a selection provider.
 */
public class PropertiesBrowserPage extends Page implements ISelectionChangedListener, IPropertySheetPage
{
    private final ISelectionProvider selectionProvider;

    private final ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);

    private TableViewer viewer;

    /** A page showing the properties of the first object selected in the selection provider. */
    public PropertiesBrowserPage(ISelectionProvider selectionProvider)
    {
        this.selectionProvider = selectionProvider;
    }

    @Override
    public void createControl(Composite parent)
    {
        viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        for (String header : new String[] { Messages.PropertiesBrowserPage_0, Messages.PropertiesBrowserPage_1 })
        {
            TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
            column.setText(header);
            column.setWidth(200);
        }
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new RowLabelProvider());
        selectionProvider.addSelectionChangedListener(this);
        refresh();
    }

    @Override
    public Control getControl()
    {
        return viewer == null ? null : viewer.getControl();
    }

    @Override
    public void setFocus()
    {
        viewer.getControl().setFocus();
    }

    /** Lists again the properties of the current selection. */
    public void refresh()
    {
        viewer.setInput(getRows(selectionProvider.getSelection()));
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event)
    {
        if (getControl() != null && !getControl().isDisposed())
        {
            refresh();
        }
    }

    /** As the page of the Properties view: follows the editor's own selection provider. */
    @Override
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        selectionChanged(null);
    }

    @Override
    public void dispose()
    {
        selectionProvider.removeSelectionChangedListener(this);
        adapterFactory.dispose();
        super.dispose();
    }

    /** The name/value rows of the first selected object. */
    private List<String[]> getRows(ISelection selection)
    {
        List<String[]> rows = new ArrayList<String[]>();
        if (!(selection instanceof IStructuredSelection))
        {
            return rows;
        }
        EObject object = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), EObject.class);
        if (object == null)
        {
            return rows;
        }
        IItemPropertySource source = (IItemPropertySource) adapterFactory.adapt(object, IItemPropertySource.class);
        List<IItemPropertyDescriptor> descriptors = source == null ? null : source.getPropertyDescriptors(object);
        if (descriptors != null && !descriptors.isEmpty())
        {
            for (IItemPropertyDescriptor descriptor : descriptors)
            {
                Object value = descriptor.getPropertyValue(object);
                if (value instanceof IItemPropertySource)
                {
                    value = ((IItemPropertySource) value).getEditableValue(object);
                }
                rows.add(new String[] { descriptor.getDisplayName(object), descriptor.getLabelProvider(object).getText(value) });
            }
        }
        else
        {
            for (EAttribute attribute : object.eClass().getEAllAttributes())
            {
                Object value = object.eGet(attribute);
                rows.add(new String[] { attribute.getName(), value == null ? "" : String.valueOf(value) }); //$NON-NLS-1$
            }
        }
        return rows;
    }

    /** Shows a row's name and value. */
    private static class RowLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        @Override
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex)
        {
            return ((String[]) element)[columnIndex];
        }
    }
}
