/*
 * Supplies tree content for a comparison viewer of MdDiffNode elements. getElements accepts an
 * array as the root or else delegates to getChildren. getChildren reuses a diff node's children
 * when it already has some. Otherwise it pairs the children of the node's old and new model nodes
 * using the strategy given to the constructor, then sorts them with the shared comparator, which
 * MdDiffBuilder also uses. getParent and hasChildren simply ask the diff node.
 */
package com.zenriza.md.ui.editor.reverse;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser;
import com.torrimex.md.custom.MdNodeComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

@SuppressWarnings("restriction")
public class CompareContentProvider implements ITreeContentProvider
{

	/**
	 * Only ByName and ByPosition pair children; with any other value every child gets a null
	 * counterpart.
	 */
	private IncrementalReverser.DefaulteverseMatchingStrategy nodeMatchingMode;

	public CompareContentProvider(IncrementalReverser.DefaulteverseMatchingStrategy i_nodeMatchingMode)
	{
		nodeMatchingMode = i_nodeMatchingMode;
	}

	public void dispose()
	{
	}

	/**
	 * Notify herarchy change
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof Object[])
		{
			return (Object[]) inputElement;
		}
		// A non-array input is treated as a single diff node whose children form the top level.
		return getChildren(inputElement);
	}

	/**
	 * Return children Nodes of MdNode
	 */
	public Object[] getChildren(Object parentElement)
	{
		List<MdDiffNode> children = new ArrayList<MdDiffNode>();
		if (parentElement instanceof MdDiffNode)
		{
			MdDiffNode currentDiff = (MdDiffNode) parentElement;
			// Children already attached to the node are returned unchanged and unsorted; only
			// nodes without them are computed from the model here.
			if (currentDiff.getChildren().isEmpty())
			{
				// A new-only node has no old side, so each new child becomes a diff with a null
				// old node.
				if (currentDiff.getState() == MdDiffNode.State.NEW)
				{
					MdNode node = currentDiff.getNewNode();
					for (MdNode childNode : node.getNode())
					{
						children.add(new MdDiffNode(currentDiff, null, childNode, currentDiff.isIgnorePosition()));
					}
				}
				else if (currentDiff.getState() == MdDiffNode.State.OLD)
				{
					MdNode node = currentDiff.getOldNode();
					for (MdNode childNode : node.getNode())
					{
						children.add(new MdDiffNode(currentDiff, childNode, null, currentDiff.isIgnorePosition()));
					}
				}
				else
				{
					MdNode newNode = currentDiff.getNewNode();
					MdNode oldNode = currentDiff.getOldNode();
					List<MdNode> handledFromNew = new ArrayList<MdNode>();
					// First pass walks the old children, for example old A,B against new A,C by
					// name: A is paired with A, and B gets a null new side.
					for (MdNode oldChild : oldNode.getNode())
					{
						MdNode newChild = null;
						if (nodeMatchingMode == IncrementalReverser.DefaulteverseMatchingStrategy.ByName)
						{
							newChild = newNode.getNodeByName(oldChild.getDefType(), oldChild.getName());
						}
						else if (nodeMatchingMode == IncrementalReverser.DefaulteverseMatchingStrategy.ByPosition)
						{
							newChild = newNode.getNodeByPosition(oldChild.getDefType(), oldChild.getPosition());
						}

						if (newChild != null)
						{
							handledFromNew.add(newChild);
						}
						// no else : will be added on other iteration
						children.add(new MdDiffNode(currentDiff, oldChild, newChild, currentDiff.isIgnorePosition()));
					}
					for (MdNode newChild : newNode.getNode())
					{
						// Skips new children already paired in the first pass so no diff is
						// created twice; C from the example reaches the lookup below.
						if (handledFromNew.contains(newChild))
							continue;

						// Searches the old side again; if nothing matches, the diff has a null old
						// node.
						MdNode oldChild = null;
						if (nodeMatchingMode == IncrementalReverser.DefaulteverseMatchingStrategy.ByName)
						{
							oldChild = oldNode.getNodeByName(newChild.getDefType(), newChild.getName());
						}
						else if (nodeMatchingMode == IncrementalReverser.DefaulteverseMatchingStrategy.ByPosition)
						{
							oldChild = oldNode.getNodeByPosition(newChild.getDefType(), newChild.getPosition());
						}

						children.add(new MdDiffNode(currentDiff, oldChild, newChild, currentDiff.isIgnorePosition()));
					}
				}
				// Sorting keeps display order stable regardless of model child order.
				Collections.sort(children, comparator);
			}
			else
			{
				children = currentDiff.getChildren();
			}
			return children.toArray(new Object[children.size()]);
		}
		// Non-diff elements have no children, and null is returned instead of an empty array.
		return null;
	}



	/**
	 * Orders diffs by their old node when present, else their new node, using one MdNodeComparator
	 * instance shared by every sort.
	 */
	public static final Comparator<MdDiffNode> comparator = new Comparator<MdDiffNode>() {

		MdNodeComparator mdNodeComparator = new MdNodeComparator();

		@Override
		public int compare(MdDiffNode o1, MdDiffNode o2)
		{
			MdNode node1 = o1.getOldNode() == null ? o1.getNewNode() : o1.getOldNode();
			MdNode node2 = o2.getOldNode() == null ? o2.getNewNode() : o2.getOldNode();
			return mdNodeComparator.compare(node1, node2);
		}
	};

	public Object getParent(Object element)
	{
		if (element instanceof MdDiffNode)
		{
			return ((MdDiffNode) element).getParent();
		}
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if (element instanceof MdDiffNode)
		{
			return ((MdDiffNode) element).hasChildren();
		}
		return false;
	}

}
