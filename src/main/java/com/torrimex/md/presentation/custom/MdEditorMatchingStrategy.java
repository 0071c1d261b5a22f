/*
 * Tells the workbench whether an open editor already shows a given input, so that editor can be
 * reused instead of opening a second one.
 */
package com.torrimex.md.presentation.custom;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorMatchingStrategy;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;

/**
 * Used in the reuse editor strategy.
 * 
 */
public class MdEditorMatchingStrategy implements IEditorMatchingStrategy {

	public MdEditorMatchingStrategy() {
		// nothing to do here
	}

	/**
	 *@see org.eclipse.ui.IEditorMatchingStrategy#matches(org.eclipse.ui.IEditorReference,org.eclipse.ui.IEditorInput)
	 */
	@Override
	public boolean matches(IEditorReference editorRef, IEditorInput input) {

		IEditorInput editorInput;

		try {
			// An editor whose input cannot be restored never matches.
			editorInput= editorRef.getEditorInput();
		} catch (PartInitException e) {
			return false;
		}

		if (editorInput.equals(input)) {
			return true;
		}
		
		
	
	   // Two URI inputs match when their URIs agree without the fragment, e.g. f.md#a and f.md#b;
	   // in that case the file check below is not reached.
	   if (editorInput instanceof URIEditorInput  && input instanceof URIEditorInput) {
		   return ((URIEditorInput)editorInput).getURI().trimFragment().equals(((URIEditorInput)input).getURI().trimFragment());
	   }
		
		// Otherwise both inputs must adapt to the same workspace file.
		IFile f = editorInput.getAdapter(IFile.class);
		IFile f2 = input.getAdapter(IFile.class);
		
		if (f != null && f2 != null) {
			return f.equals(f2);
		}
		return false;
	}

}
