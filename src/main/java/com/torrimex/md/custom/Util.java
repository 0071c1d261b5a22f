package com.torrimex.md.custom;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

import com.torrimex.md.MdNode;

/**
 * Helpers of the metadata model: loading the classes techs name, and lists of nodes.
 */
public class Util
{
    /**
     * A constructor argument with the parameter type it is passed as.
     */
    public static class ParameterWrapper
    {
        private final Class<?> type;

        private final Object value;

        /**
         * Creates the argument: its parameter type (e.g. <code>boolean.class</code>) and its value.
         */
        public ParameterWrapper(Class<?> type, Object value)
        {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Returns a new instance of the class of that name, loaded from the bundle of that name (from this bundle when the
     * name is <code>null</code> or empty), made by its constructor that takes the arguments' types.
     *
     * @throws BundleException when there is no bundle of that name
     * @throws InstantiationException when the class has no such constructor, or the constructor fails
     */
    public static Object retrieveMethod(String className, String bundleName, ParameterWrapper... arguments)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, BundleException
    {
        Class<?> loadedClass;
        if (bundleName == null || bundleName.isEmpty())
        {
            loadedClass = Util.class.getClassLoader().loadClass(className);
        }
        else
        {
            Bundle bundle = Platform.getBundle(bundleName);
            if (bundle == null)
            {
                throw new BundleException("No bundle " + bundleName + " to load " + className + " from");
            }
            loadedClass = bundle.loadClass(className);
        }
        Class<?>[] types = new Class<?>[arguments.length];
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++)
        {
            types[i] = arguments[i].type;
            values[i] = arguments[i].value;
        }
        try
        {
            return loadedClass.getConstructor(types).newInstance(values);
        }
        catch (NoSuchMethodException | InvocationTargetException exception)
        {
            InstantiationException instantiationException = new InstantiationException("Cannot create " + className + ": " + exception);
            instantiationException.initCause(exception);
            throw instantiationException;
        }
    }

    /**
     * Returns the nodes of the list, in order, without repeats and without the nodes that have an ancestor in the list.
     */
    public static List<MdNode> distinctMdNode(List<MdNode> nodes)
    {
        Set<MdNode> all = new HashSet<MdNode>(nodes);
        Set<MdNode> kept = new HashSet<MdNode>();
        List<MdNode> result = new ArrayList<MdNode>();
        for (MdNode node : nodes)
        {
            if (!hasAncestorIn(node, all) && kept.add(node))
            {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Returns whether a container of the node is in the set.
     */
    private static boolean hasAncestorIn(MdNode node, Set<MdNode> nodes)
    {
        for (EObject container = node.eContainer(); container != null; container = container.eContainer())
        {
            if (nodes.contains(container))
            {
                return true;
            }
        }
        return false;
    }
}
