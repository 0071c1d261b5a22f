/*
 * Stand-in for the designer's AbstractKeyValueControl (com.zenriza.ui.custom.out.common.properties), which no
 * registry serves: a control editing a list of key/value entries in a two-column table, with a key field (a
 * combo proposing the provider's keys), a value field, and Add, Remove, Up and Down buttons that call the
 * subclass's handlers and show its result again.
 */
package com.zenriza.ui.custom.out.common.properties;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

import com.zenriza.ui.custom.out.Messages;

/**
 * A key/value table with add, remove, up and down; the subclass holds the entries.
 */
public abstract class AbstractKeyValueControl
{
    /** Proposes the keys of the key field. */
    public interface IKeyValueProvider
    {
        /** The keys to propose, shown through the control's label provider. */
        Object[] getKeys();
    }

    private final ILabelProvider labelProvider;

    private final IKeyValueProvider keyValueProvider;

    private TableViewer viewer;

    public AbstractKeyValueControl(ILabelProvider labelProvider, IKeyValueProvider keyValueProvider)
    {
        this.labelProvider = labelProvider;
        this.keyValueProvider = keyValueProvider;
    }

    /** Builds the control on the parent and shows the current result. */
    public Control createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(5, false));

        new Label(composite, SWT.NONE).setText(Messages.AbstractKeyValueControl_0);
        final Combo keyCombo = new Combo(composite, SWT.DROP_DOWN);
        keyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (keyValueProvider != null)
        {
            for (Object key : keyValueProvider.getKeys())
            {
                keyCombo.add(labelProvider != null ? labelProvider.getText(key) : String.valueOf(key));
            }
        }
        new Label(composite, SWT.NONE).setText(Messages.AbstractKeyValueControl_1);
        final Text valueText = new Text(composite, SWT.BORDER);
        valueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button addButton = createButton(composite, Messages.AbstractKeyValueControl_2);

        viewer = new TableViewer(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        for (String header : new String[] { Messages.AbstractKeyValueControl_0, Messages.AbstractKeyValueControl_1 })
        {
            TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
            column.setText(header);
            column.setWidth(150);
        }
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new EntryLabelProvider());

        Composite buttons = new Composite(composite, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false));
        GridLayout buttonsLayout = new GridLayout();
        buttonsLayout.marginWidth = 0;
        buttonsLayout.marginHeight = 0;
        buttons.setLayout(buttonsLayout);
        final Button removeButton = createButton(buttons, Messages.AbstractKeyValueControl_3);
        final Button upButton = createButton(buttons, Messages.AbstractKeyValueControl_4);
        final Button downButton = createButton(buttons, Messages.AbstractKeyValueControl_5);

        addButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            String key = keyCombo.getText().trim();
            if (!key.isEmpty())
            {
                handleAddItem(new String[] { key, valueText.getText() });
                keyCombo.setText(""); //$NON-NLS-1$
                valueText.setText(""); //$NON-NLS-1$
                refresh();
            }
        }));
        removeButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            handleRemoveItem(getSelection().toList());
            refresh();
        }));
        upButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            handleUpItem(getSelection().getFirstElement());
            refresh();
        }));
        downButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
        {
            handleDownItem(getSelection().getFirstElement());
            refresh();
        }));
        viewer.addSelectionChangedListener(event ->
        {
            int count = getSelection().size();
            removeButton.setEnabled(count > 0);
            upButton.setEnabled(count == 1);
            downButton.setEnabled(count == 1);
        });
        removeButton.setEnabled(false);
        upButton.setEnabled(false);
        downButton.setEnabled(false);

        refresh();
        return composite;
    }

    /** Initializes the entries from the data and shows them. */
    public void setInput(Object data)
    {
        initializeInput(data);
        refresh();
    }

    /** The entries edited by the control. */
    public abstract Object getResult();

    /** Initializes the entries from the data; returns them. */
    public abstract Object initializeInput(Object data);

    /** The text of an entry's key. */
    protected abstract String getKeyLabel(Object data);

    /** The text of an entry's value. */
    protected abstract String getValueLabel(Object data);

    /** Adds the entry item, a String[] { key, value }. */
    protected abstract void handleAddItem(Object item);

    /** Removes the entries. */
    protected abstract void handleRemoveItem(List items);

    /** Moves the entry one place up. */
    protected abstract void handleUpItem(Object item);

    /** Moves the entry one place down. */
    protected abstract void handleDownItem(Object item);

    /** Shows the entries of the result again, keeping the selection. */
    private void refresh()
    {
        if (viewer == null || viewer.getControl().isDisposed())
        {
            return;
        }
        Object result = getResult();
        if (viewer.getInput() != result)
        {
            viewer.setInput(result);
        }
        else
        {
            viewer.refresh();
        }
    }

    private IStructuredSelection getSelection()
    {
        return viewer.getStructuredSelection();
    }

    private static Button createButton(Composite parent, String text)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        return button;
    }

    /** Shows an entry's key and value in the two columns. */
    private class EntryLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        @Override
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex)
        {
            return columnIndex == 0 ? getKeyLabel(element) : getValueLabel(element);
        }
    }
}
