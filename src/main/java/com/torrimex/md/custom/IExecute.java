package com.torrimex.md.custom;

import java.util.Map;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.exception.ExecuteException;

/**
 * An action of a tech (named by its <code>Action</code>), run on a node.
 */
public interface IExecute
{
    /**
     * Runs the action on the node, in the named evaluation configuration, with the action's parameters by name (and
     * the result of its XPath expression as <code>xPathResult</code>), or <code>null</code> when it has none; a
     * <code>String</code> result is shown to the user.
     */
    Object run(MdNode context, String configurationName, Map<String, String> parameters) throws ExecuteException;
}
