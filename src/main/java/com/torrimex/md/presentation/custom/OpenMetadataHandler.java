/*
 * Opens the element that a selected link points to in the metadata editor and selects it there.
 * The handler walks the current selection, adapting each item to an EObject, and acts only on the
 * first item that is an MdLink. Later items are ignored because the loop breaks after that item.
 * The target's URI serves both as the editor input and as the key for the object to select once
 * the editor is open.
 */
package com.torrimex.md.presentation.custom;

import com.torrimex.md.MdLink;
import com.torrimex.md.presentation.MdEditorPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.ui.URIEditorInput;
import org.eclipse.emf.common.ui.viewer.IViewerProvider;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xml.type.AnyType;
import org.eclipse.emf.ecore.xml.type.XMLTypeFactory;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenMetadataHandler extends AbstractHandler {

	// Constructor
	public OpenMetadataHandler() {
		super();
	}

	/**
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The cast requires the current selection to be structured.
		IStructuredSelection ss = (IStructuredSelection) HandlerUtil.getCurrentSelection(event);
		for (Object o : ss.toList()) {
			if (o instanceof IAdaptable) {
				o = ((IAdaptable) o).getAdapter(EObject.class);
			}
			if (!(o instanceof MdLink)) {
				continue;
			}
			EObject obj = ((MdLink) o).getTarget();
			// A link with no target ends the command at once, without looking at any later
			// selected element.
			if (obj == null) {
				return null;
			}
			URI uri = null;
			// For an unresolved proxy the stored proxy URI is used, so the target is not resolved
			// or loaded here; otherwise the URI is computed from the object's resource and its
			// position in it.
			if (obj.eIsProxy()) {
				uri = ((InternalEObject) obj).eProxyURI();
			}
			else {
				uri = EcoreUtil.getURI(obj);
			}
			URIEditorInput input = new URIEditorInput(uri);
			IEditorPart part;
			try {
				part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(input, "com.torrimex.md.presentation.MdEditorID");
				EObject toSelect = null;
				// Looks the object up in the opened editor's own resource set without loading on
				// demand, so the selection uses that editor's instance rather than the one reached
				// through the link.
				if (part instanceof IEditingDomainProvider) {
					toSelect = ((IEditingDomainProvider)part).getEditingDomain().getResourceSet().getEObject(uri, false);
				}
				else {
					// Without an editing domain, an AnyType proxy carrying the same URI is built
					// so the viewer still receives an object to select.
					AnyType proxy = XMLTypeFactory.eINSTANCE.createAnyType();
					((InternalEObject) proxy).eSetProxyURI(uri);
					toSelect = (EObject) proxy;
				}
				if (part instanceof IViewerProvider) {
					((IViewerProvider) part).getViewer().setSelection(new StructuredSelection(toSelect));
				}
			} catch (PartInitException e) {
				// Failure to open the editor is logged as an error, and the handler still returns
				// null.
				MdEditorPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "com.zenriza.md.ui.editor", com.torrimex.md.presentation.Messages.OpenMetadataHandler_2, e));
			}
			break;
		}
		return null;
	}


}
