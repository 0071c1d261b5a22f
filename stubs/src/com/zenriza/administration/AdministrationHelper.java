/*
 * Stand-in for the designer's AdministrationHelper (com.zenriza.administration), which no registry serves.
 * The product locks components by administration settings; the stand-in reads the locked component ids from
 * the system property com.zenriza.administration.locked (comma separated, none by default).
 */
package com.zenriza.administration;

import java.util.Arrays;

import com.semarchy.xdi.designer.core.services.IComponentService;

/**
 * Tells whether the administration settings allow the use of a component.
 */
public class AdministrationHelper
{
    /** The system property listing the ids of the locked components. */
    public static final String LOCKED_COMPONENTS_PROPERTY = "com.zenriza.administration.locked"; //$NON-NLS-1$

    /** Whether the component is authorized, i.e. its id is not locked (a missing component locks nothing). */
    public static boolean componentAuthorized(IComponentService.IComponent component)
    {
        if (component == null)
        {
            return true;
        }
        String locked = System.getProperty(LOCKED_COMPONENTS_PROPERTY, ""); //$NON-NLS-1$
        return Arrays.stream(locked.split(",")).map(String::trim).noneMatch(id -> id.equals(component.getId())); //$NON-NLS-1$
    }
}
