package com.zenriza.md.ui.editor.reverse;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IncrementalReverser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the whole diff tree eagerly and recursively. CompareContentProvider can then reuse the
 * built children instead of pairing them on demand.
 */
public class MdDiffBuilder
{

	/**
	 * Build recursively the diff tree between each MdNode of Old and New model (incremental reversing).
	 * 
	 * @param defaultReverseMode matching strategy used when no specific one is mapped for a def type
	 * @param currentDiff diff node whose children are built
	 * @param defTypeToIgnore def types skipped in the comparison
	 * @param attributeCodeIgnored attribute codes ignored in the comparison
	 * @param nodeMatchingMap matching strategy by def type, may be null
	 */
	public static void buildTree(IncrementalReverser.DefaulteverseMatchingStrategy defaultReverseMode, MdDiffNode currentDiff, Set<String> defTypeToIgnore,
			Collection<String> attributeCodeIgnored, Map<String, IncrementalReverser.IReverseMatchingStrategy> nodeMatchingMap)
	{
		List<MdDiffNode> children = new ArrayList<MdDiffNode>();
		if (currentDiff.getState() == MdDiffNode.State.NEW)
		{
			MdNode node = currentDiff.getNewNode();
			for (MdNode childNode : node.getNode())
			{
				// An ignored def type is dropped together with its whole subtree, because no diff
				// node is created to recurse into.
				if (defTypeToIgnore.contains(childNode.getDefType()))
				{
					// pas de traitement sur les Def Type ignorés
					continue;
				}

				IncrementalReverser.IReverseMatchingStrategy mode;
				// A per-def-type strategy overrides the default, and the map may be null. The last
				// constructor argument is true only for ByPosition.
				if (nodeMatchingMap != null && nodeMatchingMap.containsKey(childNode.getDefType()))
				{
					mode = nodeMatchingMap.get(childNode.getDefType());
				}
				else
				{
					mode = defaultReverseMode;
				}
				children.add(new MdDiffNode(currentDiff, null, childNode, attributeCodeIgnored, mode == IncrementalReverser.DefaulteverseMatchingStrategy.ByPosition));
			}
		}
		else if (currentDiff.getState() == MdDiffNode.State.OLD)
		{
			MdNode node = currentDiff.getOldNode();
			for (MdNode childNode : node.getNode())
			{
				if (defTypeToIgnore.contains(childNode.getDefType()))
				{
					// pas de traitement sur les Def Type ignorés
					continue;
				}

				IncrementalReverser.IReverseMatchingStrategy mode;
				if (nodeMatchingMap != null && nodeMatchingMap.containsKey(childNode.getDefType()))
				{
					mode = nodeMatchingMap.get(childNode.getDefType());
				}
				else
				{
					mode = defaultReverseMode;
				}

				children.add(new MdDiffNode(currentDiff, childNode, null, attributeCodeIgnored, mode == IncrementalReverser.DefaulteverseMatchingStrategy.ByPosition));
			}
		}
		else
		{
			MdNode newNode = currentDiff.getNewNode();
			MdNode oldNode = currentDiff.getOldNode();
			// Collects the new children already paired with an old child, so the second loop skips
			// them and no new node appears twice.
			List<MdNode> handledFromNew = new ArrayList<MdNode>();
			for (MdNode oldChild : oldNode.getNode())
			{
				if (defTypeToIgnore.contains(oldChild.getDefType()))
				{
					// pas de traitement sur les Def Type ignorés
					continue;
				}

				IncrementalReverser.IReverseMatchingStrategy mode;
				if (nodeMatchingMap != null && nodeMatchingMap.containsKey(oldChild.getDefType()))
				{
					mode = nodeMatchingMap.get(oldChild.getDefType());
				}
				else
				{
					mode = defaultReverseMode;
				}

				// The strategy is chosen from the old child's def type. The search covers only new
				// children of that same def type.
				MdNode newChild = findNewChild(newNode, oldChild, mode);

				if (newChild != null)
				{
					handledFromNew.add(newChild);
				}
				// no else : will be added on other iteration
				children.add(new MdDiffNode(currentDiff, oldChild, newChild, attributeCodeIgnored, mode == IncrementalReverser.DefaulteverseMatchingStrategy.ByPosition));
			}
			for (MdNode newChild : newNode.getNode())
			{
				if (defTypeToIgnore.contains(newChild.getDefType()))
				{
					// pas de traitement sur les Def Type ignorés
					continue;
				}

				if (handledFromNew.contains(newChild))
					continue;

				IncrementalReverser.IReverseMatchingStrategy mode;
				if (nodeMatchingMap != null && nodeMatchingMap.containsKey(newChild.getDefType()))
				{
					mode = nodeMatchingMap.get(newChild.getDefType());
				}
				else
				{
					mode = defaultReverseMode;
				}

				// The same search runs in reverse here, looking among the old node's children for
				// a partner to this unpaired new child.
				MdNode oldChild = findNewChild(oldNode, newChild, mode);

				children.add(new MdDiffNode(currentDiff, oldChild, newChild, attributeCodeIgnored, mode == IncrementalReverser.DefaulteverseMatchingStrategy.ByPosition));
			}
		}

		// Children are sorted with CompareContentProvider.comparator before recursing, so the
		// built order matches the on-demand order.
		Collections.sort(children, CompareContentProvider.comparator);

		for (MdDiffNode n : children)
		{
			buildTree(defaultReverseMode, n, defTypeToIgnore, attributeCodeIgnored, nodeMatchingMap);
		}

	}

	/**
	 * @param newNode node whose children of the same def type are searched
	 * @param oldChild node to match
	 * @param nodeMatchingMode strategy providing the matcher
	 * @return the first matching child, or null if none matches
	 */
	private static MdNode findNewChild(MdNode newNode, MdNode oldChild, IncrementalReverser.IReverseMatchingStrategy nodeMatchingMode)
	{
		// Returns the first match in getNodeByCode order. When several candidates match, the later
		// ones are never paired here.
		for (MdNode child : newNode.getNodeByCode(oldChild.getDefType()))
		{
			if (nodeMatchingMode.getMatcher().match(oldChild, child))
			{
				return child;
			}
		}

		return null;
	}

}
