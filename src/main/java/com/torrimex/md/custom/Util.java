package com.torrimex.md.custom;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EObject;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

import com.torrimex.md.MdNode;
import com.torrimex.md.provider.MdEditPlugin;
import com.torrimex.md.util.XPathExpressionHelper;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;
import com.torrimex.tech.XpathExpression;

/**
 * Helpers of the metadata model: loading the classes techs name, lists of nodes, and XPath expressions.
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
     * name is <code>null</code> or empty), made by its constructor that takes the arguments' types; <code>null</code>
     * when no class is named.
     *
     * @throws BundleException when there is no bundle of that name
     * @throws InstantiationException when the class has no such constructor, or the constructor fails
     */
    public static Object retrieveMethod(String className, String bundleName, ParameterWrapper... arguments)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, BundleException
    {
        if (className == null || className.isEmpty())
        {
            return null;
        }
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

    /**
     * Returns the XPath expressions of the node's level.
     */
    public static List<XpathExpression> getXpathExpressions(MdNode node)
    {
        Level level = node.getLevel();
        return level == null ? Collections.<XpathExpression>emptyList() : level.getXpathExpression();
    }

    /**
     * Returns the XPath expressions of the tech of the node's level.
     */
    public static List<XpathExpression> getglobalXpathExpressions(MdNode node)
    {
        Level level = node.getLevel();
        return level == null ? Collections.<XpathExpression>emptyList() : ((Tech)level.eContainer()).getXpathExpression();
    }

    /**
     * Returns whether the condition, an XPath expression, is true on the node; an empty condition is true, and so is
     * one that cannot be evaluated (the error is logged).
     */
    public static boolean isXpathConditionValided(MdNode node, String condition)
    {
        if (condition == null || condition.trim().isEmpty())
        {
            return true;
        }
        try
        {
            return XPathExpressionHelper.INSTANCE.evaluateBoolean(node, condition);
        }
        catch (XPathExpressionException exception)
        {
            MdEditPlugin.INSTANCE.log(exception);
            return true;
        }
    }
}
