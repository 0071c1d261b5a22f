package com.torrimex.md.custom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdNode;
import com.torrimex.md.util.MdFactoryHelper;

/**
 * Merges reversed nodes into stored ones: children of the same def type are matched by a strategy chosen per def type;
 * matched ones are updated, new ones added, and unmatched stored ones deleted where asked for their def type.
 */
public class IncrementalReverser
{
    /**
     * Tells whether a stored node and a reversed one stand for the same object of the source.
     */
    public interface IMatcher
    {
        /**
         * Returns whether the candidate, of the same def type, matches the stored child.
         */
        boolean match(MdNode oldChild, MdNode candidate);
    }

    /**
     * A way to match the stored children of a def type with the reversed ones.
     */
    public interface IReverseMatchingStrategy
    {
        /**
         * Returns the matcher of this strategy.
         */
        IMatcher getMatcher();
    }

    /**
     * The strategies the editor offers.
     */
    public enum DefaulteverseMatchingStrategy implements IReverseMatchingStrategy
    {
        /**
         * Nodes of the same name match.
         */
        ByName((oldChild, candidate) -> oldChild.getName() != null && oldChild.getName().equals(candidate.getName())),

        /**
         * Nodes of the same position match.
         */
        ByPosition((oldChild, candidate) -> oldChild.getPosition() != null && oldChild.getPosition().equals(candidate.getPosition()));

        private final IMatcher matcher;

        private DefaulteverseMatchingStrategy(IMatcher matcher)
        {
            this.matcher = matcher;
        }

        @Override
        public IMatcher getMatcher()
        {
            return matcher;
        }
    }

    /**
     * Whether unmatched stored children are deleted, by def type (not deleted when absent); may be <code>null</code>.
     */
    private final Map<String, Boolean> incrementalDelete;

    /**
     * The matching strategy by def type ({@link DefaulteverseMatchingStrategy#ByName} when absent); may be
     * <code>null</code>.
     */
    private final Map<String, IReverseMatchingStrategy> reverseMode;

    /**
     * The stored node that each merged reversed node became, to point the merged references at.
     */
    private final Map<MdNode, MdNode> merged = new HashMap<MdNode, MdNode>();

    /**
     * The attributes the merge stored, whose references may point at reversed nodes.
     */
    private final List<Attribute> storedAttributes = new ArrayList<Attribute>();

    /**
     * Creates the merge with what to delete and how to match, by def type (either may be <code>null</code>).
     */
    public IncrementalReverser(Map<String, Boolean> incrementalDelete, Map<String, IReverseMatchingStrategy> reverseMode)
    {
        this.incrementalDelete = incrementalDelete;
        this.reverseMode = reverseMode;
    }

    /**
     * Merges the reversed nodes into the owner's children of their def types; references between merged nodes are
     * pointed at the stored nodes they became.
     */
    public void merge(MdNode owner, List<MdNode> reversedNodes)
    {
        Set<String> defTypes = new LinkedHashSet<String>();
        for (MdNode reversed : reversedNodes)
        {
            defTypes.add(reversed.getDefType());
        }
        mergeChildren(owner, reversedNodes, defTypes);
        for (Attribute attribute : storedAttributes)
        {
            if (merged.containsKey(attribute.getRef()))
            {
                attribute.setRef(merged.get(attribute.getRef()));
            }
            EList<EObject> refs = attribute.getRefs();
            for (int i = 0; i < refs.size(); i++)
            {
                if (merged.containsKey(refs.get(i)))
                {
                    refs.set(i, merged.get(refs.get(i)));
                }
            }
        }
    }

    /**
     * Merges the reversed nodes into the stored node's children, for each of the given def types.
     */
    private void mergeChildren(MdNode stored, List<MdNode> reversedNodes, Collection<String> defTypes)
    {
        for (String defType : defTypes)
        {
            IMatcher matcher = getStrategy(defType).getMatcher();
            List<MdNode> unmatched = new ArrayList<MdNode>(stored.getNodeByCode(defType));
            for (MdNode reversed : reversedNodes)
            {
                if (defType.equals(reversed.getDefType()))
                {
                    MdNode match = null;
                    for (MdNode child : unmatched)
                    {
                        if (matcher.match(child, reversed))
                        {
                            match = child;
                            break;
                        }
                    }
                    if (match == null)
                    {
                        stored.getNode().add(create(reversed, stored.getNode().size()));
                    }
                    else
                    {
                        unmatched.remove(match);
                        update(match, reversed);
                    }
                }
            }
            if (incrementalDelete != null && Boolean.TRUE.equals(incrementalDelete.get(defType)))
            {
                for (MdNode child : unmatched)
                {
                    EcoreUtil.delete(child, true);
                }
            }
        }
    }

    /**
     * Returns the strategy given for the def type, by name when none is.
     */
    private IReverseMatchingStrategy getStrategy(String defType)
    {
        IReverseMatchingStrategy strategy = reverseMode == null ? null : reverseMode.get(defType);
        return strategy != null ? strategy : DefaulteverseMatchingStrategy.ByName;
    }

    /**
     * Gives the stored node the reversed node's name, position and attribute values, and merges their children of
     * every def type either has.
     */
    private void update(MdNode stored, MdNode reversed)
    {
        merged.put(reversed, stored);
        if (reversed.getName() != null && !reversed.getName().equals(stored.getName()))
        {
            stored.setName(reversed.getName());
        }
        if (reversed.getPosition() != null && !reversed.getPosition().equals(stored.getPosition()))
        {
            stored.setPosition(reversed.getPosition());
        }
        for (Attribute attribute : reversed.getAttribute())
        {
            Attribute old = stored.getAttributeByFullCode(attribute.getDefType());
            if (old == null)
            {
                stored.getAttribute().add(copy(attribute));
            }
            else if (!EcoreUtil.equals(old, attribute))
            {
                stored.getAttribute().set(stored.getAttribute().indexOf(old), copy(attribute));
            }
        }
        Set<String> defTypes = new LinkedHashSet<String>();
        for (MdNode child : stored.getNode())
        {
            defTypes.add(child.getDefType());
        }
        for (MdNode child : reversed.getNode())
        {
            defTypes.add(child.getDefType());
        }
        mergeChildren(stored, reversed.getNode(), defTypes);
    }

    /**
     * Returns a new node (new ids) with the reversed node's def type, name, attributes and children, at the reversed
     * node's position, or at the given one when it has none.
     */
    private MdNode create(MdNode reversed, int position)
    {
        MdNode node = MdFactoryHelper.createMdNode(reversed.getDefType());
        merged.put(reversed, node);
        node.setName(reversed.getName());
        node.setPosition(reversed.getPosition() != null ? reversed.getPosition() : position);
        for (Attribute attribute : reversed.getAttribute())
        {
            node.getAttribute().add(copy(attribute));
        }
        for (MdNode child : reversed.getNode())
        {
            node.getNode().add(create(child, node.getNode().size()));
        }
        return node;
    }

    /**
     * Returns a copy of the attribute, remembered to point its references at merged nodes.
     */
    private Attribute copy(Attribute attribute)
    {
        Attribute copy = MdFactoryHelper.createAttribute(attribute);
        storedAttributes.add(copy);
        return copy;
    }
}
