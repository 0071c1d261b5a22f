/*
 * Edits an ordered list of string key/value entries: initializeInput copies the entries of an
 * incoming EMap into a private list, the handle methods add, replace, remove and reorder entries
 * in that list, and getResult returns that same list. The result therefore shows every edit made
 * since the last initializeInput, and the label methods read the key and value of each entry
 * shown.
 */
package com.torrimex.md.presentation.custom.edit;

import com.zenriza.ui.custom.out.common.properties.AbstractKeyValueControl;
import com.torrimex.md.impl.StringToStringMapEntryImpl;
import com.torrimex.md.util.MdFactoryHelper;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.jface.viewers.ILabelProvider;

public class KeyValueControl extends AbstractKeyValueControl {

    public KeyValueControl(final ILabelProvider labelProvider, final IKeyValueProvider keyProvider) {
        super(labelProvider, keyProvider);
    }

    /**
     * Backs both the returned input and the result; initializeInput clears and refills it rather
     * than replacing it, so a reference handed out earlier stays current.
     */
    private EMap<String, String> entries = new BasicEMap<String, String>();

    @Override
    public EMap<String, String> getResult() {
        return this.entries;
    }

    @Override
    protected String getKeyLabel(final Object data) {
        return ((Map.Entry<String, String>) data).getKey();
    }

    @Override
    protected String getValueLabel(final Object data) {
        final String value = ((Map.Entry<String, String>) data).getValue();
        if (value == null) {
            return "";
        }
        return value;
    }

    @Override
    protected void handleDownItem(final Object item) {
        final int index = this.entries.indexOf(item);
        // Moves only when a following entry exists; with three entries, index 1 swaps with 2,
        // while index 2 (the last) or -1 (item not in the list) leaves the list unchanged.
        if (index >= 0 && index < this.entries.size() - 1) {
            final Object old = this.entries.get(index + 1);
            this.entries.set(index + 1, (java.util.Map.Entry<String, String>) item);
            this.entries.set(index, (java.util.Map.Entry<String, String>) old);

        }

    }

    @Override
    protected void handleUpItem(final Object item) {
        final int index = this.entries.indexOf(item);
        // Index 0 has no predecessor and -1 means the item isn't in the list, so both leave the
        // list unchanged.
        if (index > 0) {
            final Object old = this.entries.get(index - 1);
            this.entries.set(index - 1, (java.util.Map.Entry<String, String>) item);
            this.entries.set(index, (java.util.Map.Entry<String, String>) old);

        }

    }

    @Override
    protected void handleRemoveItem(final List items) {
        this.entries.removeAll(items);
    }

    @Override
    protected void handleAddItem(final Object item) {
        // The item must be an array of key then value; a shorter array throws at the index.
        final String[] keyValue = (String[]) item;

        // Replace the existing entry if the key is already present, otherwise append
        final StringToStringMapEntryImpl entry = (StringToStringMapEntryImpl) MdFactoryHelper.createStringToStringMapEntry();
        entry.setKey(keyValue[0]);
        entry.setValue(keyValue[1]);
        final int index = this.entries.indexOfKey(keyValue[0]);
        if (index != -1) {
            this.entries.set(index, entry);
        } else {
            this.entries.add(entry);
        }

    }

    @Override
    public Object initializeInput(final Object data) {
        // Cleared first, so input that is not an EMap yields an empty list.
        this.entries.clear();
        if (data instanceof EMap) {
            final EMap<String, String> map = (EMap<String, String>) data;
            final Iterator<Map.Entry<String, String>> it = map.iterator();
            while(it.hasNext()){
                final Map.Entry<String, String> e = it.next();
                // Each entry is a new object, so later edits change this list and not the map
                // passed in.
                final StringToStringMapEntryImpl entry = (StringToStringMapEntryImpl) MdFactoryHelper.createStringToStringMapEntry();
                entry.setKey(e.getKey());
                entry.setValue(e.getValue());
                this.entries.add(entry);
            }
        }
        return this.entries;
    }

}
