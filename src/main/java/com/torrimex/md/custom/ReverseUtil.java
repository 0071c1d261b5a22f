package com.torrimex.md.custom;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.exception.ReverseException;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

/**
 * Reverse helpers: the reverse engine of a node's tech, and the merge of reversed nodes into stored ones.
 */
public class ReverseUtil
{
    /**
     * Returns a new instance of the reverse engine that the tech of the node's level names.
     *
     * @throws IllegalStateException when the node has no level, its tech names no reverse engine, or the engine cannot
     *         be created
     */
    public static MdReverse<?> retrieveMethod(MdNode node)
    {
        Level level = node.getLevel();
        Tech tech = level == null ? null : (Tech)level.eContainer();
        if (tech == null || tech.getReverseClass() == null || tech.getReverseClass().isEmpty())
        {
            throw new IllegalStateException("No reverse engine is named by the technology of " + node.getFullPath(true));
        }
        try
        {
            return (MdReverse<?>)Util.retrieveMethod(tech.getReverseClass(), tech.getReverseBundleName());
        }
        catch (Exception exception)
        {
            throw new IllegalStateException("Cannot create the reverse engine " + tech.getReverseClass() + ": " + exception, exception);
        }
    }

    /**
     * Returns the names of the objects of that kind that the reverse engine of the node's tech reads over the
     * connection, under the given reversed node (at the top when <code>null</code>), with the names matching the
     * filter and of the given types (all when <code>null</code>).
     */
    public static List<String> getChildren(String code, MdNode node, Object connection, MdNode parent, String filter, String[] types)
        throws ReverseException
    {
        @SuppressWarnings("unchecked")
        MdReverse<Object> reverse = (MdReverse<Object>)retrieveMethod(node);
        reverse.setConnection(connection);
        return new ArrayList<String>(reverse.getChildren(code, parent, filter, types));
    }

    /**
     * Merges the reversed nodes of the selection (the nodes the reverse engine read over the connection, as checked by
     * the user) into the owner's children, as one command on the owner's editing domain (directly when it has none):
     * see {@link IncrementalReverser}; elements that are not nodes are left out.
     *
     * @param incrementalDelete whether unmatched stored children are deleted, by def type; may be <code>null</code>
     * @param reverseMode the matching strategy by def type (by name when absent); may be <code>null</code>
     */
    public static void incrementalReverse(final MdNode owner, MdReverse<?> reverse, Object connection, Object[] selection,
        Map<String, Boolean> incrementalDelete, Map<String, IncrementalReverser.IReverseMatchingStrategy> reverseMode) throws ReverseException
    {
        final List<MdNode> reversedNodes = new ArrayList<MdNode>();
        for (Object element : selection)
        {
            if (element instanceof MdNode)
            {
                reversedNodes.add((MdNode)element);
            }
        }
        final IncrementalReverser reverser = new IncrementalReverser(incrementalDelete, reverseMode);
        TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(owner);
        if (domain == null)
        {
            reverser.merge(owner, reversedNodes);
            return;
        }
        domain.getCommandStack().execute(new RecordingCommand(domain)
        {
            @Override
            protected void doExecute()
            {
                reverser.merge(owner, reversedNodes);
            }
        });
    }
}
