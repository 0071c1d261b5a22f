/*
 * Supplies a JFace viewer with MdNode elements from an already built list, either flat or as a
 * tree of child nodes. The constructor flag fixes the mode: when it is false, no element has
 * children or a parent, so the viewer shows only the top-level list.
 */
package com.torrimex.md.presentation.custom;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.MdNodeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This Provide the Content of the ContentProvider directly from the root already filled
 * The new ContentProvider do not create the tree in a Lazy way
 *
 */
public class ReverseMdNodeContentProvider implements ITreeContentProvider
{
	 private static final Object[] EMPTY = new Object[0];
	 boolean displayTree  = false;

	public ReverseMdNodeContentProvider(boolean tree)
	{
		displayTree = tree;
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/**
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement)
	{
		 // The viewer input must be an ArrayList; its elements become the top-level items in list
		 // order.
		 return ((ArrayList)inputElement).toArray();
	}

	/**
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 *      java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{

	}

	/**
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement)
	{
		if(displayTree && parentElement instanceof MdNode)
		{
			// Sorts a copy with MdNodeComparator so that the model's child list keeps its own
			// order.
			List<MdNode> nodes = new ArrayList<>(((MdNode)parentElement).getNode());
			Collections.sort(nodes, new MdNodeComparator());
			return nodes.toArray();
		}
		return null;
	}


	/**
	* @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	*/
	public Object getParent(Object element)
	{
		if(displayTree && element instanceof MdNode)
		{
			// The parent reported to the viewer is the node's EMF container.
			return ((MdNode)element).eContainer();
		}
		return null;
	}


	/**
	* @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	*/
	public boolean hasChildren(Object element)
	{
		if(displayTree && element instanceof MdNode)
		{
			// Checks the unsorted child list directly, so no copy or sort is needed just to decide
			// whether to draw the expand arrow.
			if(((MdNode)element).getNode().size() > 0)
			{
				return true;
			}
		}
		return false;
	}

}
