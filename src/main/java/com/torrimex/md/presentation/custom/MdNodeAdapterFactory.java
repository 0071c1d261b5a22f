package com.torrimex.md.presentation.custom;

import com.torrimex.md.MdNode;
import com.zenriza.ui.custom.out.Util;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Adapts a node to the selection of its file, for linking the Project Explorer with the editor (MdLinkHelper).
 */
public class MdNodeAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		return adapterType.cast(new StructuredSelection(Util.convertResourceToFile(((MdNode) adaptableObject).eResource())));
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { StructuredSelection.class };
	}
}
