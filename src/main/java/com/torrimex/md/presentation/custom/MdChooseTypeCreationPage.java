/*
 * Wizard page that shows, in a tree grouped by tech model, the file levels a user can pick.
 * createControl first loads every registered tech model under a progress dialog (buildTree), then
 * adds an advanced checkbox and the tree viewer over the resulting root array. AdvancedFilter
 * shows or hides nodes by their level's file type and the checkbox state. MdTypeTreeNode carries
 * the level, the referenced model object and an administration lock flag. Selecting a node that
 * has a model object and is not locked completes the page, and getEObject then returns that
 * object.
 */
package com.torrimex.md.presentation.custom;

import com.zenriza.administration.AdministrationHelper;
import com.semarchy.xdi.designer.core.indexation.IMdTechRegistry;
import com.semarchy.xdi.designer.core.models.InternalResourceURIConverter;
import com.semarchy.xdi.designer.core.services.ICacheService;
import com.semarchy.xdi.designer.core.services.IComponentService.IComponent;
import com.semarchy.xdi.designer.core.services.IInternalResourceRegistry;
import com.semarchy.xdi.designer.core.utils.E4InjectorHelper;
import com.semarchy.xdi.designer.core.utils.EMFResourceUtil;
import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.MdEditorPlugin;
import com.torrimex.md.presentation.Messages;
import com.torrimex.md.presentation.custom.MdChooseTypeCreationPage2.LightDescriptor;
import com.torrimex.md.provider.MdEditPlugin;
import com.torrimex.tech.FileType;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class MdChooseTypeCreationPage extends WizardPage {

	/**
	 * Filter shared by the tree viewer; enabled mirrors the checkbox from createFilters and is
	 * false until it is ticked.
	 */
	public class AdvancedFilter extends ViewerFilter {
		private boolean enabled = false;

		/**
		 * With the filter off only FileType.TRUE levels are shown; with it on FileType.ADVANCED
		 * levels are shown as well, and any other value is hidden in both states.
		 */
		boolean isVisible(MdTypeTreeNode node) {
			FileType t = node.getLevel().getIsFile();
			if (enabled) {
				if (t == FileType.TRUE || t == FileType.ADVANCED) {
					return true;
				}
				return false;	
			}
			if (t == FileType.TRUE) {
				return true;
			}
			return false;
		}

		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {

			// Light descriptors are shown when the filter is on, or otherwise only when they are
			// not flagged advanced.
			if (element instanceof LightDescriptor) {
				if (enabled) {
					return true;
				}
				return !((LightDescriptor) element).advanced;
			}

			// A node with no level is a grouping node; it is kept only if at least one child
			// passes this same filter, found by recursing through the viewer's content provider,
			// so groups left empty vanish when the checkbox is off.
			if (((MdTypeTreeNode) element).getLevel() == null) {
				// it's a Tech node
				boolean hasChildren=false;
				for (Object o : ((ITreeContentProvider)treeViewer.getContentProvider()).getChildren(element)){
					if (select(viewer, element, o)) {
						hasChildren = true;
						break;
					}
				}
				if (!hasChildren) return false;
			}
			if (((MdTypeTreeNode) element).getLevel() != null) {
				return isVisible((MdTypeTreeNode) element);	
			}
			return true;
		}

		public void setEnabled(boolean b) {
			enabled = b;

		}
	}

	/**
	 * One instance, so the checkbox listener and the viewer share the same enabled flag.
	 */
	protected AdvancedFilter advancedFilter = new AdvancedFilter();

	/**
	 * Assigned in createViewer; AdvancedFilter reads its content provider, so it must be set
	 * before input is given.
	 */
	protected StructuredViewer treeViewer;
	/**
	 * Top-level nodes produced by buildTree and used as the viewer input; null until buildTree has
	 * run.
	 */
	protected MdTypeTreeNode[] root;
	/**
	 * Updated by the viewer's selection listener or by setSelectedNode; read through getEObject.
	 */
	protected MdTypeTreeNode selectedElement;

	/**
	 * Holds the grayed light descriptor icons keyed by descriptor id; owned by this page and
	 * disposed with it.
	 */
	protected ImageRegistry connectorsImageRegistry = new ImageRegistry();

	/**
	 * Get the selected element.
	 * 
	 * @return MdTypeTreeNode
	 */
	public MdTypeTreeNode getSelectedElement() {
		return selectedElement;
	}

	/**
	 * Constructor for MdChooseTypeCreationPage.
	 * 
	 * @param pageName
	 */
	public MdChooseTypeCreationPage(String pageName) {
		super(pageName);
	}

	/**
	 * Factory hooks so subclasses can supply their own node type; buildTree and setSelectedNode
	 * create their nodes through them.
	 */
	protected MdTypeTreeNode createTreeNode(Object obj) {
		return new MdTypeTreeNode(obj);
	}
	
	protected MdTypeTreeNode createTreeNode(IComponent component, Level level, EObject refObject) {
		return new MdTypeTreeNode(component, level, refObject);
	}

	@Override
	public void dispose() {
		// Releases the gray images created in buildTree before the page itself is disposed.
		connectorsImageRegistry.dispose();
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		setControl(composite);

		Label containerLabel = new Label(composite, SWT.LEFT);
		containerLabel
		.setText(MdEditorPlugin.INSTANCE.getString("_UI_ChooseTypeMetaData")); //$NON-NLS-1$
		GridData data1 = new GridData();
		data1.horizontalAlignment = GridData.FILL;
		data1.verticalSpan = 2;
		containerLabel.setLayoutData(data1);
		// The page stays incomplete until a selectable node is picked in the tree.
		setPageComplete(false);

		IRunnableWithProgress rwp = new IRunnableWithProgress() {

			@Override
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
				buildTree(monitor);
			}};

			try {
				// With fork true buildTree runs off the UI thread, and cancelable false gives no
				// cancel button; run blocks until it ends, so root is filled before createViewer
				// uses it. Failures are only printed.
				new ProgressMonitorDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell()).run(true, false, rwp);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The checkbox is created first so it sits above the tree in the grid.
			createFilters(composite);
			createViewer(composite, root);

			treeViewer.getControl().setFocus();
			composite.redraw();

	}
	protected void createFilters(Composite composite) {
		Button b = new Button(composite, SWT.CHECK);

		b.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,true,false,2,1));
		b.setText(Messages.MdChooseTypeCreationPage_1);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Expanded nodes are saved and collapsed before the refresh, then reopened, so the
				// refiltered tree keeps the user's expansion.
				advancedFilter.setEnabled(((Button)e.widget).getSelection());
				Object[] expdanced = null;
				if (treeViewer instanceof TreeViewer) {
					expdanced = ((TreeViewer)treeViewer).getExpandedElements();
					((TreeViewer) treeViewer).setExpandedElements(new Object[]{});
				}
				treeViewer.refresh();
				if (treeViewer instanceof TreeViewer) {
					((TreeViewer)treeViewer).setExpandedElements(expdanced);
				}
			}
		});
	}

	protected void createViewer(Composite composite, Object viewerInput) {
		{

			// This local viewer shadows the field until it is fully configured.
			TreeViewer treeViewer = new TreeViewer(composite);

			treeViewer.getTree().setLinesVisible(false);

			GridData gridData2 = new GridData();
			gridData2.horizontalAlignment = GridData.FILL;
			gridData2.horizontalSpan = 6;
			gridData2.grabExcessHorizontalSpace = true;
			gridData2.grabExcessVerticalSpace = true;
			gridData2.verticalAlignment = GridData.FILL;
			treeViewer.getControl().setLayoutData(gridData2);

			treeViewer.getTree().setHeaderVisible(false);
			treeViewer.setContentProvider(new TreeNodeContentProvider());
			treeViewer.setLabelProvider(new LabelProvider() {

				@Override
				public Image getImage(Object element) {
					// Light descriptors use the gray icon cached in buildTree, level nodes use
					// their level icon URL, and grouping nodes or levels with no icon fall back to
					// the neutral image.
					if (element instanceof LightDescriptor) {
						return connectorsImageRegistry.get(((LightDescriptor)element).id);
					}

					Level level = ((MdTypeTreeNode) element).getLevel();
					Object obj = null;
					if (level!=null && level.getIcon()!=null && !level.getIcon().equals("")) {

						obj = level.getIconURL();

					} else {
						//Icon par défaut
						obj = MdEditPlugin.INSTANCE.getImage("full/custom/neutral");
					}
					Image im = ExtendedImageRegistry.getInstance().getImage(
							obj);

					return im;
				}

				@Override
				public String getText(Object element) {
					// Text is the node value from MdTypeTreeNode.getValue; a null value falls back
					// to the default LabelProvider text.
					if (element instanceof MdTypeTreeNode) {
						String retour = (String) ((MdTypeTreeNode) element).getValue();
						if (retour != null) {
							return retour;
						}
					}
					return super.getText(element);
				}
			});
			treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					selectedElement = (MdTypeTreeNode) ((IStructuredSelection) event
							.getSelection()).getFirstElement();
					// Only nodes tied to a model object, which are level nodes built with a Tech
					// or an MdNode, can complete the page, and only when their component is
					// authorized; grouping nodes and empty selections reset it.
					if (selectedElement != null && selectedElement.refObject != null) {
						setPageComplete(!selectedElement.isLockedByAdministrationMode);
					} else {
						setPageComplete(false);
					}
				}
			});	
			// Set before setInput so the tree opens fully expanded.
			treeViewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

			// The field must be assigned before setInput: filtering runs when input is set, and
			// AdvancedFilter looks up children through treeViewer.
			this.treeViewer = treeViewer;

			this.treeViewer.addFilter(advancedFilter);
			this.treeViewer.setInput(viewerInput);
		}
	}

	/**
	 * Builds one grouping node per tech model that has at least one file level, adds light
	 * descriptor entries, and stores the result in root. Each tech URI is loaded into its own
	 * resource set that records unknown XML features; a failure on one URI is printed and skipped,
	 * so the remaining techs still load.
	 */
	private TreeNode[] buildTree(IProgressMonitor monitor) {
		IInternalResourceRegistry internalResourceRegistry = E4InjectorHelper
				.getService(IInternalResourceRegistry.class);

		List<MdTypeTreeNode> tech = new ArrayList<MdTypeTreeNode>();
		
		// Identifiers of every level node added, used later to drop light descriptors that
		// duplicate one.
		Set<String> nodeIdentifiers = new HashSet<String>();


		try {
			IMdTechRegistry techRegistry = E4InjectorHelper.getService(
					ICacheService.class).getMdTechRegistry();
			// One unit of work per tech URI; it is reported once the tech root and its component
			// are resolved.
			monitor.beginTask(Messages.MdChooseTypeCreationPage_4, techRegistry.getTechUris().size());

			for (URI uri : techRegistry.getTechUris()) {
				try {
					monitor.subTask(uri.toString());
					ResourceSet rs = new ResourceSetImpl();
					rs.setURIConverter(new InternalResourceURIConverter());
					rs.getLoadOptions().put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.TRUE);
					Resource resource = rs.getResource(uri, true);
					Tech techRoot = (Tech) EMFResourceUtil.getRootElement(resource);
					IComponent component = internalResourceRegistry.getProvidingComponent(techRoot.getId());
					List<MdTypeTreeNode> childrenList = new ArrayList<MdTypeTreeNode>();
					monitor.worked(1);
					for (Level level : new ArrayList<Level>(techRoot.getLevel())) {
						// Only file levels become nodes. A level with no parent codes gets one
						// node tied to the tech root; otherwise every md file registered for each
						// parent code gives its own node tied to that MdNode.
						if (level.isIsFile()) {
							if (level.getParent().size() == 0) {
								childrenList.add(createTreeNode(component, level,
										techRoot));
								// The identifier is techId/levelCode, e.g. tech T with level L
								// gives T/L.
								nodeIdentifiers.add(techRoot.getId()+"/"+level.getCode()); //$NON-NLS-1$

							} else {
								for (String code : level.getParent()) {
									for (URI s : techRegistry.getMdUriFor(code)){
										try {
											// Parent md files are loaded into the tech's resource
											// set; a file that fails is printed and skipped
											// without dropping its siblings.
											Resource resource2 = rs.getResource(s, true);
											MdNode node = (MdNode) EMFResourceUtil.getRootElement(resource2);
											childrenList.add(createTreeNode(component,level, node));
											// The identifier is tech id, level code and node id,
											// e.g. T/L/N, where the tech is the container of the
											// node's own level.
											nodeIdentifiers.add(((Tech)node.getLevel().eContainer()).getId()+"/"+level.getCode() +"/"+node.getId()); //$NON-NLS-1$ //$NON-NLS-2$
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
							}
						}
					}

					// Techs with no file levels produce no grouping node.
					if (childrenList.size() > 0) {

						MdTypeTreeNode[] children = new MdTypeTreeNode[childrenList
						                                               .size()];
						childrenList.toArray(children);

						// The group label is the last URI segment without its extension, e.g.
						// a/b/name.ext gives name.
						MdTypeTreeNode treeNode = createTreeNode(uri
								.trimFileExtension().lastSegment());
						tech.add(treeNode);
						treeNode.setChildren(children);
						for (MdTypeTreeNode c : children) {
							c.setParent(treeNode);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		
		// readLightDesc is empty here, so this loop only runs for subclasses that override it.
		for (LightDescriptor ld : readLightDesc()) {
			// Set.add returns false when the id is already known, so descriptors that match a
			// loaded level node or repeat an earlier descriptor are skipped.
			if (!nodeIdentifiers.add(ld.id)) continue;

			boolean found = false;
		// A descriptor is attached to the first non-empty group whose value equals its own,
		// growing that child array by one; if none matches, a new group labelled with the
		// descriptor's category is created.
		for (MdTypeTreeNode n : tech) {
			if (n.getChildren()!= null && n.getChildren().length > 0 && n.getValue().equals(ld.getValue())) {
					found = true;
					TreeNode[] newChilds = Arrays.copyOf(n.getChildren(),n.getChildren().length+1);
					newChilds[newChilds.length-1]=ld;
					ld.setParent(n);
					n.setChildren(newChilds);
					break;
				}
		}
		if (!found) {
			MdTypeTreeNode c = createTreeNode(ld.getCategory());
			c.setChildren(new TreeNode[]{ld});
			ld.setParent(c);
			tech.add(c);
		}

		try {
			URL url = new URL(ld.icon);
			ImageDescriptor desc = ImageDescriptor.createFromURL(url);
			// createImage(false) returns null instead of a default image when the URL cannot be
			// read, which selects the neutral fallback.
			Image im = desc.createImage(false);
			boolean noDispose = false;
			if (im == null)
			{
				im = ExtendedImageRegistry.getInstance().getImage(MdEditPlugin.INSTANCE.getImage("full/custom/neutral")); 
				noDispose = true;
			}
			// Only a grayed copy is kept in the page registry; the loaded original is disposed,
			// while the shared neutral image is left alone because the extended registry owns it.
			Image img = new Image(im.getDevice(), im, SWT.IMAGE_GRAY);
			connectorsImageRegistry.put(ld.id, img);
			if (!noDispose) {
				im.dispose();
			}
		} catch (Exception e) {
			// A malformed icon URL or any other failure also gets a gray neutral icon, so getImage
			// finds an entry for the id.
			Image im = ExtendedImageRegistry.getInstance().getImage(MdEditPlugin.INSTANCE.getImage("full/custom/neutral")); 
			Image img = new Image(im.getDevice(), im, SWT.IMAGE_GRAY);
			connectorsImageRegistry.put(ld.id, img);
		}
		}
		
		// root is set as a side effect; createControl reads the field rather than the return
		// value.
		root = new MdTypeTreeNode[tech.size()];
		tech.toArray(root);

		return root;



	}

	/**
	 * Selects a node built outside the tree; the page-complete state is not changed here.
	 */
	public void setSelectedNode(IComponent component, Level level,Tech tech) {

		selectedElement = createTreeNode(component, level, tech);

	}


	/**
	 * No extra entries by default; subclasses can return descriptors to add to the tree.
	 */
	protected List<LightDescriptor> readLightDesc() {
		return Collections.emptyList();
	}



	/**
	 * Tree node for both kinds of entry: grouping nodes hold only a label value, while level nodes
	 * hold a level, the referenced Tech or MdNode, and a lock flag.
	 */
	protected static class MdTypeTreeNode extends TreeNode {
		protected Level level;
		boolean isLockedByAdministrationMode;
		protected EObject refObject;

		public Level getLevel() {
			return level;
		}

		public EObject getRefObject() {
			return refObject;
		}

		public MdTypeTreeNode(Object value) {
			super(value);
			isLockedByAdministrationMode=false;
		}

		public MdTypeTreeNode(IComponent component, Level level,EObject refObject) {
			super(null);
			this.level = level;
			this.refObject = refObject;
			// Locked when the providing component is not authorized; a locked node stays visible
			// but cannot complete the page.
			isLockedByAdministrationMode = !AdministrationHelper.componentAuthorized(component);

			}

		@Override
		public Object getValue() {
			// Level nodes under a Tech show the level display name; under an MdNode they show the
			// node's name, or the level display name when that name is null. Other nodes show
			// their stored value.
			if (this.refObject != null) {
				if (refObject instanceof Tech) {
					return level.getDisplayName();
				} else if (refObject instanceof MdNode){
					return  (((MdNode)refObject).getName()==null)?level.getDisplayName():(((MdNode)refObject).getName());
				}
				
			}
			return super.getValue();


		}

	}
	
	/**
	 * Returns the selected node's tech root or parent MdNode; null when nothing, or a grouping
	 * node, is selected.
	 */
	public EObject getEObject() {
		if (getSelectedElement()!=null && getSelectedElement().getRefObject()!=null) {
			return getSelectedElement().getRefObject();
		} else {
			return null;
		}
	}
	
	/**
	 * Opens the metadata help page through the help redirects plug-in when help is requested on
	 * this page.
	 */
	public void performHelp() {
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource("com.zenriza.ui.help.redirects/designer/metadata/metadata"); //$NON-NLS-1$
	}
}
