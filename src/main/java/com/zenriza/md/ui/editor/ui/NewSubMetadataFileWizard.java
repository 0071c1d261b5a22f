/*
 * Builds a new model file that serves as a sub-metadata child of the given node and opens it. On
 * finish, a workspace operation creates a document root whose root node has the node's def type,
 * is marked as sub metadata, refers back to the node, takes its name and copies its overridable
 * attributes. The file is saved in the parent resource's encoding, then selected in the active
 * part if it supports that and opened in its default editor. The action's newFileCreationPage must
 * already hold a model file, because both the save and the editor-opening steps read its path.
 */
package com.zenriza.md.ui.editor.ui;

import com.semarchy.xdi.designer.core.models.InternalResourceURIConverter;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.torrimex.md.Attribute;
import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdRootNode;
import com.torrimex.md.impl.MdNodeImpl;
import com.torrimex.md.util.MdFactoryHelper;
import com.torrimex.tech.Property;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.osgi.service.log.LogService;
import org.osgi.service.log.Logger;

class NewSubMetadataFileWizard extends Wizard {

	/**
	 * Gives access to newFileCreationPage, which is read once for the save path and again for the
	 * file to reveal and open.
	 */
	final CreateSubMetadataFileAction action;
	private final MdNode mdNode;

	NewSubMetadataFileWizard(CreateSubMetadataFileAction action, MdNode mdNode) {
		this.action=action;
		this.mdNode=mdNode;
	}

	/**
	 * performFinish casts this result to DocumentRoot, so an override must still return that type.
	 */
	protected EObject createInitialModel() {
		DocumentRoot rootObject = MdFactory.eINSTANCE.createDocumentRoot();
		return rootObject;
	}

	public boolean performFinish() {

		WorkspaceModifyOperation operation=new WorkspaceModifyOperation() {

			@Override
			@SuppressWarnings("unchecked")
			protected void execute(IProgressMonitor progressMonitor) {
				try {

					ResourceSet resourceSet = new ResourceSetImpl();
					resourceSet.setURIConverter(new InternalResourceURIConverter());

					// Built from the workspace full path of the chosen file, with the path
					// segments encoded.
					URI fileURI = URI.createPlatformResourceURI(action.newFileCreationPage.getModelFile().getFullPath().toString(), true);
					Resource resource = resourceSet.createResource(fileURI);

					EObject rootObject = createInitialModel();
					if (rootObject != null) {
						resource.getContents().add(rootObject);
					}

					((DocumentRoot) rootObject).setNode(MdFactoryHelper.createMdRootNode(mdNode.getDefType()));
					
					((DocumentRoot) rootObject).getNode().setSubMd(true);
					((MdRootNode) ((DocumentRoot) rootObject).eContents().get(0)).setRef(mdNode);
					((MdRootNode) ((DocumentRoot) rootObject).eContents().get(0)).setName(mdNode.getName());
					MdNodeImpl nodeView= (MdNodeImpl)((MdRootNode) ((DocumentRoot) rootObject).eContents().get(0));
					nodeView.getLevel();
					// Only attributes whose tech property allows overriding on a child file are
					// copied; attributes without a tech property are skipped.
					for(Attribute attr:mdNode.getAttribute())
					{
						Property prop = attr.getTechProperty();
						if (prop!=null && prop.isOverridableOnChildFile())
						{
							Attribute attrNew = MdFactoryHelper.createAttribute(attr);
							((MdRootNode) ((DocumentRoot) rootObject).eContents().get(0)).getAttribute().add(attrNew);
						}
					}
					Map<Object, Object> options = new HashMap<Object, Object>();
					
					// The cast requires the parent node to live in an XMLResource, so that its
					// encoding can be reused for the new file.
					XMLResource mdResource = (XMLResource)mdNode.eResource();
					
					options.put(XMLResource.OPTION_ENCODING, mdResource.getEncoding());
					resource.save(options);
					

				} catch (Exception exception) {
					// Errors inside the operation are only logged as warnings and not rethrown, so
					// performFinish still goes on to open the file.
					LogService logService=E4InjectorHelper.getService(LogService.class);
					Logger logger=logService.getLogger(MdMenuUtil.class);
					logger.warn("Failed o create SubMd",exception);
				} finally {
					// Marks the monitor done on both success and failure.
					progressMonitor.done();
				}
			}

		};
		try {
			// The operation runs in the UI thread and cannot be cancelled.
			getContainer().run(false, false,operation);
		} catch (Exception e) {
			LogService logService=E4InjectorHelper.getService(LogService.class);
			Logger logger=logService.getLogger(MdMenuUtil.class);
			logger.error("Failed o create SubMd",e);
		}

		IFile modelFile = action.newFileCreationPage.getModelFile();

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage page = workbenchWindow.getActivePage();
		IWorkbenchPart activePart = page.getActivePart();

		// The selection is posted with asyncExec, so it happens after this method returns.
		if (activePart instanceof ISetSelectionTarget) {
			ISelection targetSelection = new StructuredSelection(modelFile);
			getShell().getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					ISetSelectionTarget target = (ISetSelectionTarget) activePart;
					target.selectReveal(targetSelection);

				}

			});
		}

		try {
			IEditorInput input = new FileEditorInput(modelFile);
			// The editor id is the registry's default for the file's path, which selects the
			// editor by file name.
			page.openEditor(input, workbench.getEditorRegistry().getDefaultEditor(modelFile.getFullPath().toString()).getId());

			// Returning true closes the wizard; the false branch keeps it open after the error
			// dialog.
			return true;
		} catch (PartInitException exception) {
			MessageDialog.openError(workbenchWindow.getShell(), Messages.MdMenuUtil_63, exception.getMessage());
			return false;
		}

	}

}
