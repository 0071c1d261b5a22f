package com.torrimex.md.util;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.MdRootNode;
import com.torrimex.md.Version;

/**
 * Creates the objects of the metadata model the way the editor needs them.
 */
public class MdFactoryHelper
{
    /**
     * Returns a new node of that def type, with a new unique id.
     */
    public static MdNode createMdNode(String defType)
    {
        MdNode node = MdFactory.eINSTANCE.createMdNode();
        node.setId(EcoreUtil.generateUUID());
        node.setDefType(defType);
        return node;
    }

    /**
     * Returns a new root node of that def type, with a new unique id, in the current version of the format.
     */
    public static MdRootNode createMdRootNode(String defType)
    {
        MdRootNode node = MdFactory.eINSTANCE.createMdRootNode();
        node.setId(EcoreUtil.generateUUID());
        node.setDefType(defType);
        node.setInternalVersion(Version.V100);
        return node;
    }

    /**
     * Returns a copy of the attribute, with its values, references and entries.
     */
    public static Attribute createAttribute(Attribute source)
    {
        return EcoreUtil.copy(source);
    }

    /**
     * Returns a new entry for a key/value attribute.
     */
    @SuppressWarnings("unchecked")
    public static Map.Entry<String, String> createStringToStringMapEntry()
    {
        return (Map.Entry<String, String>)MdFactory.eINSTANCE.create((EClass)MdPackage.eINSTANCE.getEClassifier("StringToStringMapEntry"));
    }
}
