/*
 * Maps each metadata class, by its name, to its dynamically backed implementation class. The typed
 * create methods look the classifier up by name in the registered package and pass it through
 * create(EClass), so both routes give the same implementations. Class names with no case fall back
 * to the base EMF factory. Enum values read from strings are returned as their enumerator
 * instances rather than as literals.
 */
package com.torrimex.md.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import com.torrimex.md.Attribute;
import com.torrimex.md.Configuration;
import com.torrimex.md.DocumentRoot;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdLink;
import com.torrimex.md.MdNode;
import com.torrimex.md.MdPackage;
import com.torrimex.md.MdRootNode;

/**
 * The factory of the metadata model.
 */
public class MdFactoryImpl extends EFactoryImpl implements MdFactory
{
    /**
     * Returns the factory of the registered package.
     */
    public static MdFactory init()
    {
        return MdPackage.eINSTANCE.getMdFactory();
    }

    /**
     * Creates an instance of the class, by classifier name.
     */
    @Override
    public EObject create(EClass eClass)
    {
        // Dispatch is by simple class name only, so any class of one of these names gets the
        // matching implementation.
        switch (eClass.getName())
        {
            case "DocumentRoot":
                return new DocumentRootImpl(eClass);
            case "Configuration":
                return new ConfigurationImpl(eClass);
            case "MdNode":
                return new MdNodeImpl(eClass);
            case "MdRootNode":
                return new MdRootNodeImpl(eClass);
            case "MdLink":
                return new MdLinkImpl(eClass);
            case "Attribute":
                return new AttributeImpl(eClass);
            case "StringToStringMapEntry":
                return new StringToStringMapEntryImpl(eClass);
            default:
                // Any other class is left to the base EMF factory's own creation.
                return super.create(eClass);
        }
    }

    /**
     * Reads an enum literal as its Java enum.
     */
    @Override
    public Object createFromString(EDataType eDataType, String initialValue)
    {
        Object value = super.createFromString(eDataType, initialValue);
        // A literal is unwrapped to its enumerator instance; values of other data types pass
        // through unchanged.
        return value instanceof EEnumLiteral ? ((EEnumLiteral)value).getInstance() : value;
    }

    /**
     * Creates an instance of the class of that name.
     */
    private EObject create(String className)
    {
        // The classifier must exist in the package under that name; a missing name gives null, and
        // create then fails when it reads the class name.
        return create((EClass)MdPackage.eINSTANCE.getEClassifier(className));
    }

    @Override
    public DocumentRoot createDocumentRoot()
    {
        return (DocumentRoot)create("DocumentRoot");
    }

    @Override
    public Configuration createConfiguration()
    {
        return (Configuration)create("Configuration");
    }

    @Override
    public MdNode createMdNode()
    {
        return (MdNode)create("MdNode");
    }

    @Override
    public MdRootNode createMdRootNode()
    {
        return (MdRootNode)create("MdRootNode");
    }

    @Override
    public MdLink createMdLink()
    {
        return (MdLink)create("MdLink");
    }

    @Override
    public Attribute createAttribute()
    {
        return (Attribute)create("Attribute");
    }
}
