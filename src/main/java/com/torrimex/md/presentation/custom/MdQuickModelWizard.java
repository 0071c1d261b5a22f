package com.torrimex.md.presentation.custom;

import com.zenriza.engine.core.module.IModuleService;
import com.zenriza.libraries.management.ui.wizard.ModuleControler;
import com.zenriza.libraries.management.ui.wizard.ModuleEditionPage;
import com.zenriza.md.ui.editor.ui.MdWizard;
import com.zenriza.ui.custom.out.Activator;
import com.semarchy.xdi.designer.core.models.InternalResourceURIConverter;
import com.semarchy.xdi.designer.core.services.IComponentService;
import com.torrimex.md.Attribute;
import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.Version;
import com.torrimex.md.custom.Util;
import com.torrimex.md.impl.MdNodeImpl;
import com.torrimex.md.presentation.MdEditor;
import com.torrimex.md.presentation.MdEditorPlugin;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;
import com.torrimex.tech.Tech;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.util.ExtendedMetaData;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.statushandlers.StatusManager;

public class MdQuickModelWizard extends Wizard implements INewWizard {
	
	private static final String HINT_ATTRIBUTE_INITIALISATION_VALUE="com.torrimex.md.presentation.custom.newMdWizard.attributeInitialisationValue";

	/**
	 * The supported extensions for created files.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected static final String EXTENSION = "md";

	private EObject rootObject;
	
	/**
	 * The md package.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected MdPackage mdPackage = MdPackage.eINSTANCE;

	/**
	 * The md factory.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected MdFactory mdFactory = mdPackage.getMdFactory();

	/**
	 * The file creation wizard page.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected MdNewFileCreationPage newFileCreationPage;

	/**
	 * The selection for initialization.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected IStructuredSelection selection;

	/**
	 * The workbench for initialization.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected IWorkbench workbench;

	/**
	 * The available content types.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected List<String> initialObjectNames;

	 private MdChooseTypeCreationPage mdTypeCreationPage;
	 
	 private ModuleEditionPage modulePage;
	 private ModuleControler moduleControler;
	 
	 private boolean needModule = false;
	 private Set<String> baseModuleIds = new HashSet<String>();

	/**
	 * Initializes the wizard with the given window title key.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection, String title) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle(MdEditorPlugin.INSTANCE.getString("_UI_Wizard_label"));

		if (this.selection == null) {
			this.selection = StructuredSelection.EMPTY;
		}
		setWindowTitle(MdEditorPlugin.INSTANCE.getString(title));
		// Set the default page image if we have one.
		String iconPath = "full/wizban/MetadataWizard.png"; //$NON-NLS-1$
		setDefaultPageImageDescriptor(ExtendedImageRegistry.INSTANCE.getImageDescriptor(MdEditorPlugin.INSTANCE.getImage(iconPath)));
	}

	/**
	 * Initializes the wizard with the default window title.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		init(workbench, selection, "_UI_Wizard_label");
	}

	/**
	 * Returns the names of the available content types.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected Collection<String> getInitialObjectNames() {
		if (initialObjectNames == null) {
			initialObjectNames = new ArrayList<String>();
			for (Iterator<EStructuralFeature> i = ExtendedMetaData.INSTANCE.getAllElements(
					ExtendedMetaData.INSTANCE.getDocumentRoot(mdPackage)).iterator(); i.hasNext();) {
				EStructuralFeature eStructuralFeature = i.next();
				if (eStructuralFeature.isChangeable()) {
					EClassifier eClassifier = eStructuralFeature.getEType();
					if (eClassifier instanceof EClass) {
						EClass eClass = (EClass)eClassifier;
						if (!eClass.isAbstract()) {
							initialObjectNames.add(eStructuralFeature.getName());
						}
					}
				}
			}
			Collections.sort(initialObjectNames, CommonPlugin.INSTANCE.getComparator());
		}
		return initialObjectNames;
	}



	/**
	 * Creates the document root with a node of the selected type.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	protected EObject createInitialModel(MdChooseTypeCreationPage.MdTypeTreeNode typeTree) {
		EClass eClass = ExtendedMetaData.INSTANCE.getDocumentRoot(mdPackage);
		EStructuralFeature eStructuralFeature = MdPackage.eINSTANCE.getDocumentRoot_Node();

		DocumentRoot rootObject = (DocumentRoot)mdFactory.create(eClass);
		rootObject.eSet(eStructuralFeature, EcoreUtil.create((EClass)eStructuralFeature.getEType()));
		rootObject.getNode().setInternalVersion(Version.V100);
		rootObject.getNode().setDefType(typeTree.getLevel().getCode());
	
		  if (typeTree.getRefObject() instanceof MdNode && !typeTree.getLevel().getCode().equals(((MdNode)typeTree.getRefObject()).getDefType())){
			  if ((((Tech)((MdNode)typeTree.getRefObject()).getLevel().eContainer())).getLevel(typeTree.getLevel().getCode()) == null){
				rootObject.getNode().setRef(typeTree.getLevel().eContainer());  
			  }
		  } 
		  if (rootObject.getNode().getRef() == null) {
              rootObject.getNode().setRef(typeTree.getRefObject());
          }
		
		return rootObject;
	}

	/**
	 * Do the work after everything is specified.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public boolean performFinish() {
		try {
			// Remember the file.
			//
			final IFile modelFile = getModelFile();

			// Do the work within an operation.
			//
			WorkspaceModifyOperation operation = new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor progressMonitor) throws InvocationTargetException {
					try {
						// Create a resource set
						//
						ResourceSet resourceSet = new ResourceSetImpl();
						resourceSet.setURIConverter(new InternalResourceURIConverter());

						// Get the URI of the model file.
						//
						URI fileURI = URI.createPlatformResourceURI(modelFile.getFullPath().toString(), true);

						// Create a resource for this file.
						//
						Resource resource = resourceSet.createResource(fileURI);

						// Add the initial model object to the contents.
						//
						rootObject = createInitialModel(mdTypeCreationPage.getSelectedElement());
						if (rootObject != null) {
							resource.getContents().add(rootObject);
						}
						
						MdNode node = (MdNode) rootObject.eContents().get(0);
                        Level lvl = node.getLevel();
						for (Property p : lvl.getAttribute()){
						    String value = p.getInitialValue();
						    if (value == null || value.trim().isEmpty()){
						        value = p.getHint().get(HINT_ATTRIBUTE_INITIALISATION_VALUE);
						    }
						    if (value != null && !value.trim().isEmpty()) {
						        node.setAttribute(p.getCode(), value, false);
						    }
						}
						
						if (needModule){
							String attName;
                            if ((attName = (((MdNode) rootObject.eContents().get(0))).evaluateXpathExpression("INTERNAL_MODULE_ATTRIBUTE_NAME")) == null)
                                throw new Exception(com.torrimex.md.presentation.Messages.MdQuickModelWizard_1 + "INTERNAL_MODULE_ATTRIBUTE_NAME"); 
                            
                            Property p = lvl.getAttributeByShortCode(attName);
							if (p == null){
								throw new Exception(String.format(com.torrimex.md.presentation.Messages.MdQuickModelWizard_0, lvl.getCode(), attName, "INTERNAL_MODULE_ATTRIBUTE_NAME"));
							}
							IModuleService.IModule m = moduleControler.createOrUpdate();
							Attribute att = MdFactory.eINSTANCE.createAttribute();
							att.setDefType(lvl.getCode() + "." + attName);
							att.setValue(m.getName());
							node.getAttribute().add(att);
						}
						
						// Save the contents of the resource to the file system.
						//
						Map<Object, Object> options = new HashMap<Object, Object>();
						options.put(XMLResource.OPTION_ENCODING, "UTF-8");
						resource.save(options);
					}
					catch (Exception exception) {
						throw new InvocationTargetException(exception);
					}
					finally {
						progressMonitor.done();
					}
				}
			};

			getContainer().run(false, false, operation);

			// Select the new file resource in the project view.
			//
			IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage page = workbenchWindow.getActivePage();
			final IWorkbenchPart activePart = page.getActivePart();
			if (activePart instanceof ISetSelectionTarget) {
				final ISelection targetSelection = new StructuredSelection(modelFile);
				getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						((ISetSelectionTarget)activePart).selectReveal(targetSelection);
					}
				});
			}

			// Open an editor on the new file.
			//
			try {
				page.openEditor(new FileEditorInput(modelFile), workbench.getEditorRegistry()
						.getDefaultEditor(modelFile.getFullPath().toString()).getId());
			}
			catch (PartInitException exception) {
				MessageDialog.openError(workbenchWindow.getShell(), MdEditorPlugin.INSTANCE
						.getString("_UI_OpenEditorError_label"), exception.getMessage());
				return false;
			}
			
			// Now guide the user through the available wizards, if necessary
			//
			MdNode node = (MdNode) rootObject.eContents().get(0);
			
	        MdWizard wizard = null;
	        try {
                Util.ParameterWrapper[] params = new Util.ParameterWrapper[] {new Util.ParameterWrapper(boolean.class, Boolean.TRUE)}; //force init
                wizard = MdWizard.retrieveWizard(node.getLevel(), params);
            } catch (Exception ex) {                
                MessageDialog.openWarning(getShell(), com.torrimex.md.presentation.Messages.MdQuickModelWizard_5, com.torrimex.md.presentation.Messages.MdQuickModelWizard_6 + ex.getMessage());
                MdEditorPlugin.INSTANCE.log(ex);
                return true;
            }
	        if (wizard != null) {
	            MdEditor mdEditor = ((MdEditor)page.getActiveEditor());
	            //standard way to load things..
                Resource resource = mdEditor.getEditingDomain().getResourceSet().getResources().get(0);
                EObject root = resource.getContents().get(0).eContents().get(0);
                wizard.setNode((MdNode) root);
                final WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(), wizard);
                dialog.setMinimumPageSize(690, 350);

                getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        dialog.open();
                    }
                });
	        }	

			return true;
		}
		catch (Exception exception) {
			StatusManager.getManager().handle(
			          new Status(Status.ERROR, "com.zenriza.md.ui.editor",
			              com.torrimex.md.presentation.Messages.MdQuickModelWizard_10, exception),
			               StatusManager.LOG | StatusManager.SHOW | StatusManager.BLOCK);
			return false;
		}
	}

	private static final boolean oldMode = Boolean.valueOf(
	        Activator.getDefault().readProperty("useOldMdSelectionWizard", "false"));
	
	private Tech defaultTech = null;
	private Level defaultLevel = null;
	private IComponentService.IComponent defaultComponent = null;
	
	public void setDefaultTech(IComponentService.IComponent component, Level level, Tech tech) {
	    this.defaultTech = tech;
	    this.defaultLevel = level;
	    this.defaultComponent = component;
	}

	/**
	 * Add the wizard pages.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void addPages() {

	    mdTypeCreationPage = oldMode ?
    	        new MdChooseTypeCreationPage(com.torrimex.md.presentation.Messages.MdQuickModelWizard_14) {
                    @Override
                    public void setVisible(boolean visible) {
                        super.setVisible(visible);
                    }
                }
	    : new MdChooseTypeCreationPage2(com.torrimex.md.presentation.Messages.MdQuickModelWizard_15) {

            @Override
            public void setVisible(boolean visible) {
        
                super.setVisible(visible);
            }
        
        };
	    
		// if we start from a tech, we don't need to show list for selection, we already know which mdFactory.
		
		 mdTypeCreationPage.setTitle(MdEditorPlugin.INSTANCE.getString("_UI_MdModelWizard_label"));
	        mdTypeCreationPage.setDescription(MdEditorPlugin.INSTANCE.getString("_UI_MdModelWizard_description"));
	        String fileName = MdEditorPlugin.INSTANCE.getString("_UI_MdEditorFilenameDefaultBase") + "."
                + MdEditorPlugin.INSTANCE.getString("_UI_MdEditorFilenameExtension");
	
	        
        newFileCreationPage = new MdNewFileCreationPage("Whatever", selection);
        
	        if (defaultTech != null && defaultLevel != null) {
		    mdTypeCreationPage.setSelectedNode(defaultComponent, defaultLevel, defaultTech);
		    String techName = defaultLevel.getDisplayName();
		    fileName = techName + "."
			    + MdEditorPlugin.INSTANCE.getString(com.torrimex.md.presentation.Messages.MdQuickModelWizard_16);
		    newFileCreationPage.shouldForceName();
		} else {
		    addPage(mdTypeCreationPage);
		}

		newFileCreationPage.setTitle(MdEditorPlugin.INSTANCE.getString("_UI_MdModelWizard_label"));
		newFileCreationPage.setDescription(MdEditorPlugin.INSTANCE.getString("_UI_MdModelWizard_description"));
		newFileCreationPage.setFileName(fileName);
		addPage(newFileCreationPage);

		if (selection != null && !selection.isEmpty()) {
			Object selectedElement = selection.iterator().next();
			if (selectedElement instanceof IResource) {
				IResource selectedResource = (IResource)selectedElement;
				if (selectedResource.getType() == IResource.FILE) {
					selectedResource = selectedResource.getParent();
				}
				if (selectedResource instanceof IFolder || selectedResource instanceof IProject) {
					this.newFileCreationPage.setContainerFullPath(selectedResource.getFullPath());
					String defaultModelBaseFilename = MdEditorPlugin.INSTANCE.getString("_UI_MdEditorFilenameDefaultBase");
					String defaultModelFilenameExtension = MdEditorPlugin.INSTANCE.getString("_UI_MdEditorFilenameExtension");
					String modelFilename = defaultModelBaseFilename + "." + defaultModelFilenameExtension;
					for (int i = 1; ((IContainer)selectedResource).findMember(modelFilename) != null; ++i) {
						modelFilename = defaultModelBaseFilename + i + "." + defaultModelFilenameExtension;
					}
					
					this.newFileCreationPage.setFileName(modelFilename);
				}
			}
		}
		
		// only keep the base modules allowed for the selected type
		moduleControler = new ModuleControler(false, false, null){
        	@Override
        	public List<IModuleService.IBaseModule> getBaseModules(){
        		List<IModuleService.IBaseModule> l = super.getBaseModules();
        		Iterator<IModuleService.IBaseModule> it = l.iterator();
        		while(it.hasNext()){
        			IModuleService.IBaseModule m = it.next();
        			if (!baseModuleIds.contains(m.getInfo().getId())){
        				it.remove();
        			}
        		}
        		return l;
        	}
        };
		modulePage = new ModuleEditionPage(moduleControler, "module.page");
		addPage(modulePage);
	}
	
	   @Override
	    public boolean canFinish() {
	        IWizardContainer c = getContainer();
	        if (c != null) {
	            IWizardPage cur = c.getCurrentPage();
	            if (cur != null) {
	                if(cur.isPageComplete() && ! cur.canFlipToNextPage() && !moduleControler.isLibRequiredState()){
	                    return true;
	                }
	            }
	        }
	        return false;
	    }

	/**
	 * Returns the file.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IFile getModelFile() {
		return this.newFileCreationPage.getModelFile();
	}

	@Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == newFileCreationPage) {
            // Create a resource set
            //
            ResourceSet resourceSet = new ResourceSetImpl();
            resourceSet.setURIConverter(new InternalResourceURIConverter());

            // Get the URI of the model file.
            //
            URI fileURI = URI.createURI("foo.md");

            // Create a resource for this file.
            //
            Resource resource = resourceSet.createResource(fileURI);

            // Add the initial model object to the contents.
            //
            rootObject = createInitialModel(mdTypeCreationPage.getSelectedElement());
            if (rootObject != null) {
                resource.getContents().add(rootObject);
            }
            ((MdNode) rootObject.eContents().get(0)).setDefType(mdTypeCreationPage.getSelectedElement().getLevel()
                    .getCode());
            ((MdNodeImpl) rootObject.eContents().get(0)).setRef(mdTypeCreationPage.getSelectedElement().getRefObject());
           
            try {
                needModule = false;
                baseModuleIds.clear();
                
                Collection<String> baseModule = ((MdNode) rootObject.eContents().get(0)).evaluateXpathExpressionCached("INTERNAL_BASE_MODULE");
                
                if  (baseModule == null || baseModule.isEmpty())
                    return null;
                
                     needModule = true;
                     
                    baseModuleIds.add("com.zenriza.baseModule.default");
                    baseModuleIds.add("com.zenriza.baseModule.generic");
                    baseModuleIds.addAll(baseModule);
                     return modulePage;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        
        return super.getNextPage(page);
    } 

}
