package com.torrimex.md.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMLResourceImpl;

import com.torrimex.md.MdNode;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

/**
 * A <code>.md</code> file: a document root holding one root node, saved as XML with EMF's extended metadata, in UTF-8;
 * nodes are found by their id, and get one when attached without it. It remembers what it has found in the techs its
 * nodes use, until {@link #unloadTech(Set)}.
 */
public class StbMdResourceImpl extends XMLResourceImpl
{
    /**
     * What this resource remembers of each tech.
     */
    private final Map<Tech, TechCache> techCaches = new HashMap<Tech, TechCache>();

    /**
     * Creates the resource of the given URI.
     */
    public StbMdResourceImpl(URI uri)
    {
        super(uri);
        setEncoding("UTF-8");
        getDefaultSaveOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
        getDefaultSaveOptions().put(XMLResource.OPTION_ENCODING, "UTF-8");
        getDefaultSaveOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
        getDefaultLoadOptions().put(XMLResource.OPTION_EXTENDED_META_DATA, Boolean.TRUE);
        getDefaultLoadOptions().put(XMLResource.OPTION_USE_ENCODED_ATTRIBUTE_STYLE, Boolean.TRUE);
        setIntrinsicIDToEObjectMap(new HashMap<String, EObject>());
    }

    /**
     * Gives a node attached to this resource outside loading a new id when it has none, or when its id is already
     * another node's here (a pasted copy).
     */
    @Override
    protected void attachedHelper(EObject eObject)
    {
        if (eObject instanceof MdNode && !isLoading())
        {
            MdNode node = (MdNode)eObject;
            EObject owner = node.getId() == null ? null : getIntrinsicIDToEObjectMap().get(node.getId());
            if (node.getId() == null || owner != null && owner != node)
            {
                node.setId(EcoreUtil.generateUUID());
            }
        }
        super.attachedHelper(eObject);
    }

    /**
     * Returns the level of that code in the tech, remembered.
     */
    public Level getLevel(Tech tech, String code)
    {
        TechCache cache = getCache(tech);
        Level level = cache.levels.get(code);
        if (level == null)
        {
            level = tech.getLevel(code);
            if (level != null)
            {
                cache.levels.put(code, level);
            }
        }
        return level;
    }

    /**
     * Returns the result remembered of the XPath expression of that name of the tech on that node, or
     * <code>null</code>.
     */
    public Collection<String> getXpathResult(Tech tech, MdNode node, String name)
    {
        Map<String, Collection<String>> results = getCache(tech).xpathResults.get(node);
        return results == null ? null : results.get(name);
    }

    /**
     * Remembers the result of the XPath expression of that name of the tech on that node.
     */
    public void putXpathResult(Tech tech, MdNode node, String name, Collection<String> result)
    {
        Map<String, Collection<String>> results = getCache(tech).xpathResults.get(node);
        if (results == null)
        {
            results = new HashMap<String, Collection<String>>();
            getCache(tech).xpathResults.put(node, results);
        }
        results.put(name, result);
    }

    /**
     * Returns what is remembered of the tech, made when there is nothing yet.
     */
    private TechCache getCache(Tech tech)
    {
        TechCache cache = techCaches.get(tech);
        if (cache == null)
        {
            cache = new TechCache(tech);
            techCaches.put(tech, cache);
        }
        return cache;
    }

    /**
     * Forgets what was found in the techs that changed: the techs of those source ids (tech ids or file URIs) and the
     * techs that have been unloaded since.
     */
    public void unloadTech(Set<String> sourceIds)
    {
        for (Iterator<Map.Entry<Tech, TechCache>> i = techCaches.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<Tech, TechCache> entry = i.next();
            if (entry.getKey().eIsProxy() || sourceIds.contains(entry.getValue().techId) || sourceIds.contains(entry.getValue().techUri))
            {
                i.remove();
            }
        }
    }

    /**
     * What is remembered of a tech: the levels found by code and the results of its named XPath expressions.
     */
    private static class TechCache
    {
        /**
         * The id of the tech.
         */
        final String techId;

        /**
         * The URI of the tech's file, or <code>null</code>.
         */
        final String techUri;

        /**
         * The levels found, by code.
         */
        final Map<String, Level> levels = new HashMap<String, Level>();

        /**
         * The results of the named XPath expressions, by node and name.
         */
        final Map<MdNode, Map<String, Collection<String>>> xpathResults = new WeakHashMap<MdNode, Map<String, Collection<String>>>();

        TechCache(Tech tech)
        {
            techId = tech.getId();
            techUri = tech.eResource() == null ? null : tech.eResource().getURI().toString();
        }
    }
}
