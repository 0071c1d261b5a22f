/*
 * Builds the objects of the technology model and converts its data values to and from text. create
 * picks a typed class by classifier name, and each createX method passes the matching EClass from
 * TechPackage.eINSTANCE through it, so its result is a typed dynamic object whose class comes from
 * the loaded tech.ecore. createFromString and convertToString handle QName values themselves and
 * hand other types to EFactoryImpl, turning enum literals into their instances on the way in.
 */
package com.torrimex.tech.impl;

import javax.xml.namespace.QName;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

import com.torrimex.tech.Action;
import com.torrimex.tech.Level;
import com.torrimex.tech.Parameter;
import com.torrimex.tech.Property;
import com.torrimex.tech.PropertyPage;
import com.torrimex.tech.Tech;
import com.torrimex.tech.TechFactory;
import com.torrimex.tech.TechPackage;
import com.torrimex.tech.XpathExpression;

/**
 * The factory of the technology model.
 */
public class TechFactoryImpl extends EFactoryImpl implements TechFactory
{
    /**
     * Returns the factory of the registered package.
     */
    public static TechFactory init()
    {
        // Returns the factory held by the package rather than a new one, so created objects share
        // the package's classes.
        return TechPackage.eINSTANCE.getTechFactory();
    }

    /**
     * Creates an instance of the class, by classifier name; map entries are EMF's dynamic map entries.
     */
    @Override
    public EObject create(EClass eClass)
    {
        // Matching by name means the cases must track the classifier names in tech.ecore; a class
        // with any other name, such as the map entries behind Property hints, falls through to
        // EFactoryImpl's generic object.
        switch (eClass.getName())
        {
            case "Tech":
                return new TechImpl(eClass);
            case "Level":
                return new LevelImpl(eClass);
            case "Property":
                return new PropertyImpl(eClass);
            case "PropertyPage":
                return new PropertyPageImpl(eClass);
            case "Action":
                return new ActionImpl(eClass);
            case "Parameter":
                return new ParameterImpl(eClass);
            case "XpathExpression":
                return new XpathExpressionImpl(eClass);
            default:
                return super.create(eClass);
        }
    }

    /**
     * Reads a {@link QName} from its <code>{namespace}localPart</code> form; an enum literal as its Java enum.
     */
    @Override
    public Object createFromString(EDataType eDataType, String initialValue)
    {
        if ("QName".equals(eDataType.getName()))
        {
            // QName.valueOf reads {namespace}localPart: {urn:x}code gives namespace urn:x and
            // local part code, and text without braces becomes a local part with an empty
            // namespace.
            return QName.valueOf(initialValue);
        }
        Object value = super.createFromString(eDataType, initialValue);
        // For an enum type EFactoryImpl yields an EEnumLiteral; its instance is what typed getters
        // such as getIsFile and getType cast to the Java enum.
        return value instanceof EEnumLiteral ? ((EEnumLiteral)value).getInstance() : value;
    }

    /**
     * Writes a {@link QName} in its <code>{namespace}localPart</code> form; enums by their literal.
     */
    @Override
    public String convertToString(EDataType eDataType, Object instanceValue)
    {
        // QName.toString writes the same {namespace}localPart form that valueOf reads, so saved
        // values load back unchanged.
        return "QName".equals(eDataType.getName()) ? instanceValue.toString() : super.convertToString(eDataType, instanceValue);
    }

    @Override
    public Tech createTech()
    {
        return (Tech)create(TechPackage.eINSTANCE.getTech());
    }

    @Override
    public Level createLevel()
    {
        return (Level)create(TechPackage.eINSTANCE.getLevel());
    }

    @Override
    public Property createProperty()
    {
        return (Property)create(TechPackage.eINSTANCE.getProperty());
    }

    @Override
    public PropertyPage createPropertyPage()
    {
        return (PropertyPage)create(TechPackage.eINSTANCE.getPropertyPage());
    }

    @Override
    public Action createAction()
    {
        return (Action)create(TechPackage.eINSTANCE.getAction());
    }

    @Override
    public Parameter createParameter()
    {
        return (Parameter)create(TechPackage.eINSTANCE.getParameter());
    }

    @Override
    public XpathExpression createXpathExpression()
    {
        return (XpathExpression)create(TechPackage.eINSTANCE.getXpathExpression());
    }
}
