/*
 * Combo viewer whose choices and chosen value belong to one attribute of a parent MdNode, named by
 * its full code. init shows the stored value alone, load replaces the choices with values fetched
 * through ReverseUtil for a connection and reselects the current or stored value, and save writes
 * the combo text back under the attribute's short code. setParent and setFeatureAttribute must be
 * called before these methods.
 */
package com.zenriza.md.ui.editor.ui;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.ReverseUtil;
import com.torrimex.md.custom.exception.ReverseException;

import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo viewer bound to an attribute of a metadata node
 *
 */
public class MdComboViewer extends ComboViewer {
	MdNode parent ;
	String featureAttribute ;
	
	public MdComboViewer(Composite parent, int style) {
		super(parent, style);
	}

	public MdNode getParent() {
		return parent;
	}

	public void setParent(MdNode parent) {
		this.parent = parent;
	}
	
	public String getFeatureAttribute() {
		return featureAttribute;
	}

	public void setFeatureAttribute(String featureAttribute) {
		this.featureAttribute = featureAttribute;
	}

	public void initStringProviders() {
		// getElements ignores its argument and returns the array cached when the input changes; a
		// List input is copied to an array, anything else must already be an Object array.
		setContentProvider(new IStructuredContentProvider () {
			Object[] input ;
			@Override
			public Object[] getElements(Object inputElement) {
				return input ;
			} 
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				if(newInput instanceof List) {
					input = ((List)newInput).toArray() ;
				}
				else {
					input = (Object[])newInput ;
				}
				
			} 

			@Override
			public void dispose() {}
		});
		setLabelProvider(new LabelProvider()) ;
	}
	
	@SuppressWarnings("unchecked")
	public void load() {
		// getConnection returns null here, so loading happens only when an override supplies a
		// connection.
		Object conn = getConnection() ;
		if(conn != null) {
			ISelection selection = getSelection() ;
			Object sel = null ;
			if(selection != null && (selection instanceof IStructuredSelection)) {
				sel = ((IStructuredSelection)selection).getFirstElement() ;
			}
			// Falls back to the stored attribute value when the combo has nothing selected yet.
			if(sel == null && getParent().getAttributeByFullCode(featureAttribute) != null) {
				sel = getParent().getAttributeByFullCode(featureAttribute).getValue();
			}
			int i = 0 ;
			try {
				List<String> elements = ReverseUtil.getChildren(featureAttribute, parent, conn, null, null,null) ;
				setInput(elements) ;
				if(sel != null) {
					for(String value : (List<String>)getInput()) {
						// Each matching entry is selected in turn, so the last match wins.
						if(value.equals(sel)) getCombo().select(i);
						i++ ;
					}	
				} 
			} catch (ReverseException e) {
				e.printStackTrace();
			}
		}
	}

	public Object getConnection() {
		return null;
	}

	public void setSelection(String selected) {
		
		int i = 0 ;
		if(selected != null) {
			for(String value : (String[])getInput()) {
				if(value.equals(selected)) getCombo().select(i);
				i++ ;
			}
		}
	}

	public void init() {
		Attribute attr = getParent().getAttributeByFullCode(featureAttribute) ;
		String value =  (attr != null) ? attr.getValue() : null ;
		if(value != null) setInput(new String[] {value}) ;
		setSelection(value) ;
	}

	public void save() {
		String value = getCombo().getText() ;
		// replaceFirst takes a regular expression, so the dot after the def type matches any
		// character; e.g. defType "Table" and "Table.schema" give "schema".
		String shortCode = featureAttribute.replaceFirst(getParent().getDefType() + ".", "") ; //$NON-NLS-1$ //$NON-NLS-2$
		getParent().setAttribute(shortCode, value, true) ;
		
	}
}
