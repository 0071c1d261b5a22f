/*
 * Wraps one UI control (a viewer or a Text) tied to a definition code and one of four type codes,
 * and turns it into reverse input. getSelection reads the control: checked tree items, the first
 * element of a structured selection, or text. reverse prunes the checked tree's input to the
 * checked nodes and passes the remaining roots, or the single selection, to
 * ReverseUtil.incrementalReverse; refreshControl reloads the control's choices while keeping the
 * current selection. A ReverseProvider set through setProvider is notified whenever a combo or
 * checkbox tree selection changes.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser;
import com.torrimex.md.custom.MdReverse;
import com.torrimex.md.custom.ReverseUtil;
import com.torrimex.md.custom.exception.ReverseException;
import com.torrimex.md.presentation.custom.ReverseMdNodeContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class MdControl {
	private Object control ;
	
	public Object getControl() {
		return this.control ;
	}
	
	public String getDefCodeFeature() {
		return defCodeFeature;
	}

	private boolean enable = true ;
	private String defCodeFeature ;
	private ReverseProvider provider ;
	/**
	 * Null until the first addCodeProvider call.
	 */
	private Set<String> codeProvider ;
	private int type ;
	
	/**
	 * Type codes decide how refreshControl reloads the control; STRING_TYPE controls are not
	 * reloaded there.
	 */
	public static final int STRING_COMBO_TYPE = 1 ;
	public static final int REF_COMBO_TYPE = 2 ;
	public static final int REF_TREE_TYPE = 3 ;
	public static final int STRING_TYPE = 4 ;
	public boolean isEnabled() {
		return enable;
	}

	public void setEnable(boolean state) {
		this.enable = state;
	}
	
	
	public Set<String> getCodeProvider() {
		return codeProvider;
	}

	/**
	 * Builds a checkbox tree filling its grid cell, with nodes from ReverseMdNodeContentProvider
	 * and labels from the globally registered EMF item providers; showDefalut is passed to the
	 * content provider.
	 */
	public static CheckboxTreeViewer createTreeViewer(Composite parent, int style, boolean showDefalut) {
		CheckboxTreeViewer ctv = new CheckboxTreeViewer(parent, style);
		ctv.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

		ctv.setContentProvider(new ReverseMdNodeContentProvider(showDefalut));

		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		ctv.setLabelProvider(new AdapterFactoryLabelProvider(adapterFactory));

		return ctv;
	}
	
	@SuppressWarnings("rawtypes")
	public void reverse(MdReverse r, Object connection, MdNode owner) throws ReverseException {
		reverse(r, connection, owner, null);
	}
	
	@SuppressWarnings("rawtypes")
	public void reverse(MdReverse r, Object connection, MdNode owner, Map<String, Boolean> incrementalDelete) throws ReverseException {
		reverse(r, connection, owner, incrementalDelete, null);
	}
	
	/**
	 * Mutates the viewer's input list and the model tree in place: unchecked roots leave the input
	 * list and unchecked descendants of checked roots are detached from their containers, so only
	 * checked nodes reach the reverse. With a null input nothing is reversed.
	 */
	@SuppressWarnings({ "rawtypes" })
	public void reverse(MdReverse r, Object connection, MdNode owner, Map<String, Boolean> incrementalDelete, Map<String, IncrementalReverser.IReverseMatchingStrategy> reverseMode) throws ReverseException {
		Object[] objects = new Object[1] ;
		Object object = getSelection() ;
		if(object instanceof List) {
			List<MdNode> toRemove = new ArrayList<>() ;
			List<MdNode> roots = (List<MdNode>)((Viewer)control).getInput() ;
			if(roots != null) {
				for(MdNode root : roots) {
					//checked root: prune its unchecked descendants
					if(((List)object).contains(root)) {
						// All descendants are gathered before any removal, so the tree is not
						// changed while iterated; e.g. root R checked with child C unchecked and
						// grandchild G marks both C and G, since select never reaches G.
						TreeIterator iterator = root.eAllContents() ;
						while(iterator.hasNext()) {
							EObject child = (EObject)iterator.next() ;
							if(child instanceof MdNode && !((List)object).contains(child)) toRemove.add((MdNode)child) ;
						}
					}
					else {
						toRemove.add(root) ;
					}
				}
				for(MdNode node : toRemove) {
					// A node not found in the roots list is a descendant and is removed from its
					// container's children instead.
					if(!roots.remove(node)) {
						((MdNode)node.eContainer()).getNode().remove(node) ;
					}
				}
				objects = roots.toArray() ;
			}
			else objects = null ;
		}
		else objects[0] = getSelection() ;
		if(objects != null) {
			ReverseUtil.incrementalReverse(owner, r, connection, objects, incrementalDelete, reverseMode) ;	
		}
	}
	
	public MdControl(Object control,String defCodeFeature, int type) {
		this.control = control ;
		this.defCodeFeature = defCodeFeature ;
		this.type = type ;
	}
	
	public int getType() {
		return type ;
	}
	
	/**
	 * An unchecked item cuts off its whole subtree, even checked descendants; a checked item
	 * returns its data followed by its checked descendants in pre-order.
	 */
	private List<MdNode> select(TreeItem item){
		if(item.getChecked()) {
			List list = new ArrayList() ;
			list.add(item.getData()) ;
			for(TreeItem child : item.getItems()) {
				list.addAll(select(child)) ;
			}
			return list ;
		}
		return Collections.EMPTY_LIST ;
	}
	@SuppressWarnings("rawtypes")
	public Object getSelection() {
		if(control instanceof Viewer) {
			ISelection selection = ((Viewer)control).getSelection() ;
			if(selection != null) {
				// For a checkbox tree the checked state, not the highlighted selection, is what
				// counts; top-level items are walked through select.
				if(control instanceof CheckboxTreeViewer) {
					List list = new ArrayList() ;
					for(TreeItem item : ((CheckboxTreeViewer)control).getTree().getItems()) {
						list.addAll(select(item)) ;
					}
					return list ;
				}
				else if(selection instanceof IStructuredSelection) {
					Object obj = ((IStructuredSelection)selection).getFirstElement() ;
					return obj ;
				}
			}
		}
		else if(control instanceof Text) {
			return ((Text)control).getText() ;
		}
		return null ;
	}
	
	/**
	 * The listeners read the provider field when an event fires, so assigning it after
	 * registration works; each call adds another listener, and all of them notify the most
	 * recently set provider.
	 */
	public void setProvider(ReverseProvider provider) {
		if(control instanceof ComboViewer) {
			((ComboViewer)control).addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					MdControl.this.provider.handleEvent();
				}
			});
		}
		
		if(control instanceof CheckboxTreeViewer) {
			((CheckboxTreeViewer)control).addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					MdControl.this.provider.handleEvent();
				}
			});
		}
		this.provider = provider ;
	}
	
	public void addCodeProvider(String code) {
		if(codeProvider == null) codeProvider = new HashSet<>() ;
		codeProvider.add(code) ;
		
	}
	
	/**
	 * Hook called after each setInput in refreshControl; it does nothing here.
	 */
	@SuppressWarnings("rawtypes")
	public void handleInputChanged(List elements) {
		
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void refreshControl(List elements) {
		// Disabled controls keep their current input.
		if(isEnabled()) {
			if(type == REF_COMBO_TYPE) {
				// The selection is read before setInput so it can be reselected afterwards;
				// reference entries match by name, so a reloaded node with the same name is
				// picked, and the last match wins.
				MdNode selection = (MdNode)getSelection();
				((Viewer)control).setInput(elements);
				handleInputChanged(elements);
				if(type == REF_COMBO_TYPE && selection != null) {
					int i = 0 ;
					for(MdNode node : (List<MdNode>)((ComboViewer)control).getInput()) {
						if(node.getName().equals(selection.getName())) {
							((ComboViewer)control).getCombo().select(i);
						}
						i++ ;
					}
				}
			}
			else if (type == REF_TREE_TYPE) {
				((Viewer)control).setInput(elements);
				handleInputChanged(elements);
			}
			else if (type == STRING_COMBO_TYPE) {
				// String entries match the previous selection by equals.
				String selection = (String)getSelection() ;
				((ComboViewer)control).setInput(elements) ;
				handleInputChanged(elements);
				int i = 0 ;
				for(String value : (List<String>)((ComboViewer)control).getInput()) {
					if(value.equals(selection)) {
						((ComboViewer)control).getCombo().select(i);
					}
					i++ ;
				}
			}
		}
		
	}
}
