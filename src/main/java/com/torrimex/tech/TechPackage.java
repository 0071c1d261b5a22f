package com.torrimex.tech;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

import com.torrimex.tech.impl.TechPackageImpl;

/**
 * The package of the technology model, loaded from <code>tech.ecore</code>.
 */
public interface TechPackage extends EPackage
{
    /**
     * The package name.
     */
    String eNAME = "tech";

    /**
     * The package namespace URI.
     */
    String eNS_URI = "http://www.torrimex.com/tech";

    /**
     * The package namespace prefix.
     */
    String eNS_PREFIX = "tech";

    /**
     * The singleton instance of the package.
     */
    TechPackage eINSTANCE = TechPackageImpl.init();

    /**
     * Returns the class {@link Tech}.
     */
    EClass getTech();

    /**
     * Returns the class {@link Level}.
     */
    EClass getLevel();

    /**
     * Returns the class {@link Property}.
     */
    EClass getProperty();

    /**
     * Returns the class {@link PropertyPage}.
     */
    EClass getPropertyPage();

    /**
     * Returns the class {@link Action}.
     */
    EClass getAction();

    /**
     * Returns the class {@link Parameter}.
     */
    EClass getParameter();

    /**
     * Returns the class {@link XpathExpression}.
     */
    EClass getXpathExpression();

    /**
     * Returns the factory that creates the instances of the model.
     */
    TechFactory getTechFactory();
}
