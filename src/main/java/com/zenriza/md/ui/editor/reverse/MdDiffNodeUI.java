/*
 * Shows MdDiffNode comparison results in a checkbox tree, lets the user choose which differences
 * to apply, and turns the checked nodes into a merged MdNode tree. createViewer must run first,
 * because every listener, ViewerHelper and computeDiffState read the viewer field; createSearchBar
 * sets the search and next widgets that selectNext uses. Check listeners spread a check down to
 * descendants and up through NEW ancestors, and a filter hides unchanged nodes unless the option
 * checkbox turns on showNoDiffItems. Search keeps a stack of child iterators between calls so each
 * "next" resumes a depth-first walk. computeDiffState reads the checked elements and walks the
 * input root with a Visitor that copies the chosen old or new nodes.
 */
package com.zenriza.md.ui.editor.reverse;

import com.zenriza.md.ui.editor.reverse.MdDiffNode.State;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser;
import com.torrimex.md.presentation.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

public class MdDiffNodeUI {
	
	/**
	 * Placeholder shown in the empty search field; the field is in placeholder mode exactly when
	 * its foreground equals frColor.
	 */
	private static final String SEARCH_TEXT = Messages.MdDiffNodeUI_0;
	/**
	 * Gray foreground that doubles as the placeholder marker: the focus and modify listeners test
	 * it with equals.
	 */
	private static final Color frColor = new Color(null, 128, 128, 128);
	/**
	 * Loaded once in the static block; an image whose URL fails to parse stays null.
	 */
	private static Image checkAll, uncheckAll, collapseAll, expandAll, nextImage;
	/**
	 * Bold variant of the system font at the same height; MeasureItem uses it to measure the width
	 * of the "*" marker.
	 */
	public static Font myFontBold = new Font(Display.getDefault(), new FontData( Display.getDefault().getSystemFont().getFontData()[0].getName(),Display.getDefault().getSystemFont().getFontData()[0].getHeight() ,SWT.BOLD  ));
	public static Font myFontItalic = new Font(Display.getDefault(), new FontData( Display.getDefault().getSystemFont().getFontData()[0].getName(),Display.getDefault().getSystemFont().getFontData()[0].getHeight() ,SWT.ITALIC));
	
	private CheckboxTreeViewer viewer;
	private Text search;
	/**
	 * Null while the placeholder is shown; match treats null or empty as matching every node.
	 */
	private String searchText;
	private Button next;
	private ToolBar toolbar;
	/**
	 * Toggled by the option checkbox; when false, the viewer filter, match and selectNext all skip
	 * nodes in state NONE with no changed children.
	 */
	private boolean showNoDiffItems = false;
	protected TabbedPropertySheetWidgetFactory widgetFactory;
	/**
	 * Each entry iterates over one node's children, and the top entry is the deepest level being
	 * scanned, so selectNext can continue from just after the last hit.
	 */
	private Stack<ListIterator<MdDiffNode>> searchStack = new Stack<>();
	/**
	 * Set while the code itself rewrites the search text, so the modify listener resets the
	 * iterators without starting a search.
	 */
	private boolean clearing = false;
	/**
	 * Records whether any node matched since the text last changed; selectNext offers to wrap
	 * around only when it is true.
	 */
	private boolean hasHit = false;
	private ViewerHelper viewerHelper = new ViewerHelper();

	static {
		// Each image has its own try block, so one malformed URL leaves the other images loadable.
		try {
			nextImage = ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.ui.intro/icons/full/elcl16/forward_nav.png")).createImage(); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			collapseAll = ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.ui/icons/full/elcl16/collapseall.png")).createImage(); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			expandAll = ImageDescriptor.createFromURL(new URL("platform:/plugin/org.eclipse.ui/icons/full/elcl16/expandall.png")).createImage(); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			checkAll = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.map.diagram/icons/obj16/checkAll.png")).createImage(); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			uncheckAll = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.zenriza.gmf.map.diagram/icons/obj16/uncheckall.png")).createImage(); //$NON-NLS-1$
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Result of computeDiffState: the merged tree plus the original OLD nodes the caller should
	 * remove.
	 */
	public class DiffState {
		private MdNode resultingMdNode;
		private List<MdNode> nodesToDelete;
		
		private DiffState(MdNode resultingMdNode, List<MdNode> nodesToDelete) {
			this.resultingMdNode = resultingMdNode;
			this.nodesToDelete = nodesToDelete;
		}
		
		public MdNode getResultingMdNode() {
			return resultingMdNode;
		}
		public List<MdNode> getNodesToDelete() {
			return nodesToDelete;
		}
		
	}

	public class ViewerHelper {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public void setInput(Object input) {
			viewer.setInput(input);
			Stream<MdDiffNode> stream = null;
			if (input instanceof MdDiffNode) {
				stream = ((MdDiffNode) input).stream();
			} else if (input instanceof Object[]) {
				stream = (Stream) Stream.of((Object[]) input);
				stream = stream.flatMap(MdDiffNode::stream);
			}
			if(stream != null) {
				Object[] elementToCheckArray = stream.filter(d-> d.getState() == State.NEW || (d.getParent() == input && d.getState() == State.UPDATED)).toArray();
				viewer.setCheckedElements(elementToCheckArray);
			}
		}
		
		/**
		 * Checks or unchecks the whole tree under the current input.
		 */
		public void setAllChecked(boolean all) {
			viewer.setSubtreeChecked(viewer.getInput(), all);
		}
		
		public Object[] getCheckedElements() {
			return viewer.getCheckedElements();
		}
		
		public void setExpandedState(MdDiffNode element, boolean expanded) {
			viewer.setExpandedState(element, expanded);
		}
	}

	public interface IVisitorHandler {
		void handleVisited(MdDiffNode diffNode, MdNode mdNode);
	}
	
	/**
	 * Builds the merged tree from the diff tree. toReverse holds the checked nodes and toDelete
	 * holds the OLD nodes to drop.
	 */
	protected class Visitor {
		 
		public List<MdDiffNode> toReverse = new ArrayList<>();
		private IVisitorHandler  handler;
		private List<MdDiffNode> toDelete;

		public Visitor(Collection<MdDiffNode> toApply, List<MdDiffNode> toDelete) {
			this.toDelete = toDelete;
			toReverse.addAll(toApply);
		}
		
		/**
		 * Picks a source per state. A NEW node is used only if checked. An OLD node is kept unless
		 * it is in toDelete. Any other state uses the new node if checked, otherwise the old one.
		 * A null result stops the walk, so the children of an unchecked NEW node are dropped even
		 * if some of them are checked.
		 */
		public MdNode visit(MdDiffNode node) {
			MdNode res = null;
			switch (node.getState()) {
			case NEW:
				if(toReverse.contains(node)) {
					res = node.getNewNode();
				} else {
					res = null;
				}
				break;
			
			case OLD:
				if(toDelete.contains(node)) {
					res = null;
				} else {
					res = node.getOldNode();
				}
				break;
			default:
				if(toReverse.contains(node)) {
					res = node.getNewNode();
				} else {
					res = node.getOldNode();
				}
				break;
			}
			if(res != null) {
				// The copy gets its substitute container and def type set explicitly, and the
				// handler receives this copy, not the source node.
				MdNode t = res.copy(1);
				t.setSubstituteContainer(res.getSubstituteContainer());
				t.setDefType(res.getDefType());
				res = t;
				if(handler != null) {
					handler.handleVisited(node, t);
				}
				// Child results are appended in getChildren order, and null results are left out.
				for(MdDiffNode n: node.getChildren()) {
					MdNode c = visit(n);
					if(c != null) {
						res.getNode().add(c);
					}
				}
				return res;
			}
			return res;
		}
	}


	public MdDiffNodeUI(TabbedPropertySheetWidgetFactory widgetFactory) {
		this.widgetFactory = widgetFactory;
	}
	
	/**
	 * SWT.VIRTUAL with hash lookup lets items be created lazily. Auto-expanding all levels shows
	 * every difference without manual expansion.
	 */
	public CheckboxTreeViewer createViewer(Composite parent) {
		viewer = new CheckboxTreeViewer(parent, SWT.BORDER| SWT.H_SCROLL | SWT.V_SCROLL| SWT.FULL_SELECTION | SWT.CHECK | SWT.VIRTUAL);
	    viewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
	    viewer.setAutoExpandLevel(CheckboxTreeViewer.ALL_LEVELS);
	    viewer.setUseHashlookup(true);
	    
	    ColumnViewerToolTipSupport.enableFor(viewer);
	    viewer.setLabelProvider(new DecoratingColumLabelProvider (new CompareLabelProvider(), null));
	    viewer.setContentProvider(new CompareContentProvider(IncrementalReverser.DefaulteverseMatchingStrategy.ByName));
	    viewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking a NEW node also checks its chain of NEW ancestors, stopping at the
				// first non-NEW one. Visitor drops a NEW parent's subtree unless the parent itself
				// is checked.
				checkDescendance(event.getChecked(), (MdDiffNode) event.getElement());
				if(event.getChecked() && ((MdDiffNode) event.getElement()).getState() == State.NEW) {
					for(MdDiffNode p = ((MdDiffNode) event.getElement()).getParent();p!=null&& p.getState() == State.NEW;p=p.getParent()) {
						viewer.setChecked(p, true);
					}
				}
			}
			// When checking, unchanged nodes (NONE with no changed children) stay unchecked. When
			// unchecking, every descendant is cleared.
			private void checkDescendance(boolean checked, MdDiffNode element) {
				List<MdDiffNode> nodes = element.getDescendance(); 
				for(MdDiffNode n : nodes) {
					if(checked && n.getState() == State.NONE && n.getChildrenState() == 0){
						continue;
					}
					viewer.setChecked(n, checked);
				}
			}
	    });
	    viewer.addFilter(new ViewerFilter() {
			
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if(!showNoDiffItems) {
					if(((MdDiffNode) element).getState() ==  State.NONE && ((MdDiffNode) element).getChildrenState() == 0) {
						return false;
					}
					return true;
				} else {
					return true;
				}
			}
	    });
		viewer.getControl().forceFocus();
	    customizeTree();
		return viewer;
	}
	
	private void customizeTree() {
		// Widens each item by the bold "*" width plus 2 pixels for each of HAS_NEW, HAS_OLD and
		// HAS_UPDATE set in childrenState. For example, with "*" 6 pixels wide and two flags set,
		// the width grows by 16. The fallback of -1 has every bit set, so if getChildrenState
		// throws, each test passes for any nonzero mask.
		viewer.getTree().addListener(SWT.MeasureItem, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				Object data = item.getData(); 
				if(data == null) {
					return;
				}
				int flag = -1;
				try {
					flag = ((MdDiffNode) item.getData()).getChildrenState();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
						
				event.gc.setFont(myFontBold);
				int k = event.gc.stringExtent("*").x; //$NON-NLS-1$
				if((flag & MdDiffNode.HAS_NEW) != 0) {
					event.width +=  k + 2; 
				}
				if((flag & MdDiffNode.HAS_OLD) != 0) {
					event.width +=  k + 2; 
				}
				if((flag & MdDiffNode.HAS_UPDATE) != 0) {
					event.width +=  k + 2; 
				}
			}
		});
		// Strikes through OLD items with a line at the vertical middle of the text bounds, as long
		// as the label text measured with the current gc font.
		viewer.getTree().addListener(SWT.PaintItem, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				TreeItem item = (TreeItem) event.item;
				if(item.getData() == null) {
					return;
				}
				if(((MdDiffNode) item.getData()).getState() == State.OLD ) {
					Point k;
					Rectangle r = item.getTextBounds(0);
					String s = ((ILabelProvider) viewer.getLabelProvider()).getText(item.getData());
					k = event.gc.stringExtent(s);
					event.gc.drawLine(r.x  , r.y + r.height/2, r.x + k.x, r.y + r.height /2 );
				}
			}
		});
		// Vetoes checkbox clicks on unchanged nodes by flipping the item straight back. Redraw is
		// off while that happens and is turned back on in finally even if the flip throws.
		viewer.getTree().addListener(SWT.Selection, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				if(event.detail == SWT.CHECK) {
					MdDiffNode node = (MdDiffNode)((TreeItem) event.item).getData(); 
					if(node.getState() ==  State.NONE && node.getChildrenState() == 0) {
						event.doit = false;
						event.detail = 0;
						event.type = SWT.None;
						try {
							viewer.getTree().setRedraw(false);
							TreeItem item = (TreeItem) event.item;
							item.setChecked(!item.getChecked());
						} finally {
							viewer.getTree().setRedraw(true);
						}
					}
				}
			}
		});
	}

	public Composite createOptionComposite(Composite parent) {
		Composite c = widgetFactory.createComposite(parent);
		c.setLayout(new GridLayout());
		Button b =widgetFactory.createButton(c, Messages.MdDiffNodeUI_7, SWT.CHECK);
		b.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// refresh reapplies the filter, and expandAll opens the nodes that have just
				// become visible.
				showNoDiffItems = ((Button)e.widget).getSelection();
				viewer.refresh();
				viewer.expandAll();
			}
		});
		return c;
	}

	public Composite createSearchBar(Composite parent) {
		Group group = widgetFactory.createGroup(parent, Messages.MdDiffNodeUI_8);
		group.setLayoutData(new GridData( SWT.FILL, SWT.BEGINNING, true, false));
		group.setLayout(new GridLayout(3, false));
		((GridLayout) group.getLayout()).verticalSpacing = 0;
		((GridLayout) group.getLayout()).marginTop = 5;
		((GridLayout) group.getLayout()).marginBottom = 0;
		((GridLayout) group.getLayout()).marginHeight = 0;
		search = widgetFactory.createText(group, SEARCH_TEXT, SWT.BORDER);
		search.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		search.setForeground(frColor);
		search.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				Text l = (Text) e.widget;
				if(l.getText().trim().isEmpty()) {
					l.setForeground(frColor);
					clearing = true;
					l.setText(SEARCH_TEXT);
					clearing = false;
				}
				
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				Text l = (Text) e.widget;
				if(frColor.equals(l.getForeground())) {
					l.setForeground(null);
					clearing = true;
					l.setText(""); //$NON-NLS-1$
					clearing = false;
				}
			
			}
		});
		search.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDown(MouseEvent e) {
				Text l = (Text) e.widget;
				l.selectAll();
			}
		});
		search.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				hasHit = false;
				if(frColor.equals(((Text)e.widget).getForeground())) {
					searchText = null;
				} else {
					searchText = ((Text)e.widget).getText();
				}
				next.setEnabled(false);
				searchStack.clear();
				MdDiffNode root = null;
				Object input = viewer.getInput();
				if(input instanceof MdDiffNode) {
					root = (MdDiffNode) input;
				} else if(input instanceof Collection<?>) {
					root = (MdDiffNode) ((Collection<?>) input).stream().findFirst().get();
				} else if(input instanceof Object[]) {
					root = (MdDiffNode) ((Object[]) input)[0];
				}
				if(root != null) {
					searchStack.add(root.getChildren().listIterator());
					if(!clearing) {
						viewer.setSelection(StructuredSelection.EMPTY);
						selectNext();
						next.setEnabled(true);
					}
				}
			}
		});
		next = widgetFactory.createButton(group, "", SWT.PUSH); //$NON-NLS-1$
		next.setLayoutData(new GridData( GridData.END, GridData.CENTER, false, false));
		next.setImage(nextImage);
		next.setToolTipText(Messages.MdDiffNodeUI_11);
		next.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selectNext();
			}
	
			
		});
		return group;
	}
	
	/**
	 * The label grabs the spare width, which pushes the toolbar to the right end of the
	 * three-column grid.
	 */
	public Composite createToolbar(Composite parent) {
		Composite c= widgetFactory.createComposite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalIndent = 0;
		gd.verticalIndent = 0;
		c.setLayoutData(gd);
		c.setLayout(new GridLayout(3, false));
		((GridLayout) c.getLayout()).marginBottom = 0;
		((GridLayout) c.getLayout()).marginHeight = 0;
		((GridLayout) c.getLayout()).marginLeft = 0;
		((GridLayout) c.getLayout()).marginRight = 0;
		((GridLayout) c.getLayout()).marginTop = 0;
		((GridLayout) c.getLayout()).marginWidth = 0;
		c.setBackground(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		Label l = widgetFactory.createLabel(c, ""); //$NON-NLS-1$
		l.setBackground(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, false));
		ToolBar tb = new ToolBar(c, SWT.HORIZONTAL | SWT.FLAT);
		toolbar = tb;
		tb.setBackground(parent.getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT));
		tb.setLayoutData(new GridData(GridData.END, SWT.FILL, false, false));
		
		ToolItem it = new ToolItem(toolbar, SWT.PUSH);
		it.setImage(expandAll);
		it.setToolTipText(Messages.MdDiffNodeUI_13);
		it.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.expandAll();
			}});
		it = new ToolItem(toolbar, SWT.PUSH);
		it.setImage(collapseAll);
		it.setToolTipText(Messages.MdDiffNodeUI_14);
		it.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.collapseAll();
			}
		});
		it = new ToolItem(toolbar, SWT.PUSH);
		it.setImage(checkAll);
		it.setToolTipText(Messages.MdDiffNodeUI_15);
		it.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks every item in the tree, including unchanged ones that checkDescendance
				// would leave unchecked.
				viewer.setAllChecked(true);
			}
		});
		it = new ToolItem(toolbar, SWT.PUSH);
		it.setImage(uncheckAll);
		it.setToolTipText(Messages.MdDiffNodeUI_16);
		it.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewer.setAllChecked(false);
			}
		});
		
		return c;
	}


	/**
	 * Case-insensitive substring test on the label text. An empty query matches everything, and a
	 * node hidden by the filter never matches a non-empty query.
	 */
	protected boolean match(MdDiffNode it) {
		if(searchText == null || searchText.isEmpty())  {
			return true;
		}
		if(!showNoDiffItems && it.getChildrenState() == 0 && it.getState() == State.NONE ) {
			return false;
		}
		return ((ILabelProvider) viewer.getLabelProvider()).getText(it).toLowerCase().contains(searchText.toLowerCase());
	}
	/**
	 * Resumes a depth-first, pre-order walk from the iterator stack. Nodes rejected by any viewer
	 * filter are skipped with their subtree. A visible node that does not match pushes its
	 * children's iterator and the walk goes down into them. A hit pushes its own children, so the
	 * next call starts inside it. When the stack runs empty after at least one hit, the user
	 * chooses between wrapping to the input's children and resetting the field to the placeholder.
	 */
	protected boolean selectNext() {
		while(!searchStack.isEmpty()) {
			while(!searchStack.isEmpty()) {
				Iterator<MdDiffNode> it = searchStack.peek();
				while(it.hasNext()) {
					MdDiffNode n = it.next();
					boolean visible = true;
					for(ViewerFilter f:viewer.getFilters()) {
						if(!f.select(viewer, n.getParent(), n)) {
							visible = false;
							break;
						}
					}
					if(visible  && match(n)) {
						viewer.reveal(n);
						viewer.setSelection(new StructuredSelection(n));
						searchStack.push(n.getChildren().listIterator());
						hasHit = true;
						return true;
					} else if(visible) {
						searchStack.push(n.getChildren().listIterator());
						// Continuing with the new top moves the walk down. When that iterator runs
						// out, the pop below removes it and the outer loop peeks the parent's
						// iterator again.
						it = searchStack.peek();
					}
				}
				searchStack.pop();
			}
			// No hit since the last edit means nothing matches, so it returns false without asking
			// to wrap.
			if(!hasHit) {
				return false;
			} else if(MessageDialog.openQuestion(search.getShell(), Messages.MdDiffNodeUI_17, Messages.MdDiffNodeUI_18)) {
				MdDiffNode r = (MdDiffNode) viewer.getInput();
				searchStack.add(r.getChildren().listIterator());
			} else {
				viewer.setSelection(StructuredSelection.EMPTY);
				next.setEnabled(false);
				search.setForeground(frColor);
				searchText = null;
				clearing = true;
				search.setText(SEARCH_TEXT);
				clearing = false;
				viewer.getTree().forceFocus();
				return false;
			}
		}
		
		
		return false;
	}

	/**
	 * Checked OLD nodes count only if their old node's def type is listed in defTypeToDelete, and
	 * those also go into the delete list. Any other checked node is applied. An unlisted checked
	 * OLD node is ignored, so Visitor keeps its old node.
	 */
	public DiffState computeDiffState(IVisitorHandler h, List<String> defTypeToDelete) throws Exception {
		Set<MdDiffNode> diffs = new HashSet<>();
		List<MdDiffNode> toDelete = new ArrayList<>();
		for(Object node:viewer.getCheckedElements()) {
			if(((MdDiffNode)node).getState() == State.OLD) {
				if(defTypeToDelete.contains(((MdDiffNode)node).getOldNode().getDefType())) {
					diffs.add((MdDiffNode) node);
					toDelete.add((MdDiffNode) node);
				}
			} else {
				diffs.add((MdDiffNode) node);
			}
		}
		// drop common ancestors that lie below another selected node
		List<MdDiffNode> ancestors = new ArrayList<>();
		for(MdDiffNode n: diffs) {
			List<MdDiffNode> l = n.getAncestors();
			if(ancestors.isEmpty()) {
				ancestors.addAll(l);
			} else {
				ancestors.retainAll(l);
			}
		}
		for(Iterator<MdDiffNode> i=ancestors.iterator(); i.hasNext();) {
			MdDiffNode n = i.next();
			for(MdDiffNode k: diffs) {
				if(k!= n && k.getDescendance().contains(n)) {
					i.remove();
					break;
				}
			}
		}
		Visitor v = new Visitor(diffs, toDelete);
		// The handler is set before visiting, so every copied node passes through h as it is
		// created.
		v.handler = h;
		MdNode tree = null;
		try {
			Object o = viewer.getInput();
			if(o instanceof MdDiffNode) {
				// For an array input, only element 0 is visited.
				tree = v.visit((MdDiffNode)o);
			} else if (o instanceof Object[] ) {
				tree = v.visit((MdDiffNode)((Object[])o)[0]);
			}
			List<MdNode> mdNodeToDelete = new ArrayList<>();
			// Deletion targets the original old nodes, not the copies in the merged tree.
			for(MdDiffNode n: toDelete) {
				mdNodeToDelete.add(n.getOldNode());
			}
			// Reset substitution containers
			for(TreeIterator<EObject> it = tree.eAllContents(); it.hasNext();) {
				// eAllContents excludes the root itself, so only the root's descendants have their
				// substitute containers cleared.
				EObject n = it.next();
				if(n instanceof MdNode) {
					((MdNode)n).setSubstituteContainer(null);
				}
			}
			return new DiffState(tree, mdNodeToDelete);
		} catch(Exception ex) {
			// The exception is printed and then rethrown unchanged to the caller.
			ex.printStackTrace();
			throw ex;
		}
	}

	public ViewerHelper getViewerHelper() {
		return viewerHelper;
	}
}
