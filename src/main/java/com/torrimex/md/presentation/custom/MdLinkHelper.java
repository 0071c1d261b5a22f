/*
 * Links the navigator to md editors: for an editor input, it finds the model element selected in
 * that editor and returns the navigator selection that the adapter manager maps it to.
 */
package com.torrimex.md.presentation.custom;

import com.zenriza.ui.custom.out.Util;
import com.torrimex.md.MdLink;
import com.torrimex.md.MdNode;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ILinkHelper;
import org.eclipse.ui.part.FileEditorInput;

public class MdLinkHelper implements ILinkHelper {

	
	
	@Override
	public IStructuredSelection findSelection(IEditorInput anInput) {
		// The file comes directly from a FileEditorInput or is resolved from the EMF URI of a
		// URIEditorInput; other inputs give null.
		IFile f = null;
		if (anInput instanceof FileEditorInput){
			f = ((FileEditorInput) anInput).getFile();
		} else if (anInput instanceof URIEditorInput) {
			f=Util.convertEMFURIToFile(((URIEditorInput) anInput).getURI());
		}
		if (f != null && "md".equals(f.getFileExtension())) {  //$NON-NLS-1$
			// Reads the current selection of the editor already open on this input in the active
			// page.
			ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(anInput).getEditorSite().getSelectionProvider().getSelection(); 
			if (selection instanceof IStructuredSelection) {
				Iterator iterator = ((IStructuredSelection) selection).toList().iterator();
				// Elements are scanned in order: a link is replaced by its target, and the first
				// MdNode found is adapted to a StructuredSelection, which is returned even if the
				// adapter yields null.
				while (iterator.hasNext()) {
					Object o = iterator.next();
					if (o instanceof MdLink) {
						o = ((MdLink) o).getTarget();
					}
					if (o instanceof MdNode) {
						IStructuredSelection res = (IStructuredSelection) Platform.getAdapterManager().getAdapter(o, StructuredSelection.class);
						return res;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void activateEditor(IWorkbenchPage aPage,
			IStructuredSelection aSelection) {
	}

}
