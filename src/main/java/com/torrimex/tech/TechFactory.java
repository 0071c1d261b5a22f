package com.torrimex.tech;

import org.eclipse.emf.ecore.EFactory;

import com.torrimex.tech.impl.TechFactoryImpl;

/**
 * The factory of the technology model.
 */
public interface TechFactory extends EFactory
{
    /**
     * The singleton instance of the factory.
     */
    TechFactory eINSTANCE = TechFactoryImpl.init();

    /**
     * Returns a new {@link Tech}.
     */
    Tech createTech();

    /**
     * Returns a new {@link Level}.
     */
    Level createLevel();

    /**
     * Returns a new {@link Property}.
     */
    Property createProperty();

    /**
     * Returns a new {@link PropertyPage}.
     */
    PropertyPage createPropertyPage();

    /**
     * Returns a new {@link Action}.
     */
    Action createAction();

    /**
     * Returns a new {@link Parameter}.
     */
    Parameter createParameter();

    /**
     * Returns a new {@link XpathExpression}.
     */
    XpathExpression createXpathExpression();
}
