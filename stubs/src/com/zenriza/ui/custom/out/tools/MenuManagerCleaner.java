/*
 * Stand-in for the designer's MenuManagerCleaner (com.zenriza.ui.custom.out.tools), which no registry serves:
 * it takes out of a menu the generic entries that EMF's EditingDomainActionBarContributor adds to every editor
 * (load resource, validate, control) and the unnamed separators left with nothing to separate.
 */
package com.zenriza.ui.custom.out.tools;

import org.eclipse.emf.edit.ui.action.ControlAction;
import org.eclipse.emf.edit.ui.action.LoadResourceAction;
import org.eclipse.emf.edit.ui.action.ValidateAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;

/**
 * Cleans the menus of the EMF editors.
 */
public class MenuManagerCleaner
{
    /** Removes the EMF editor entries and the empty unnamed separators from the menu. */
    public static void removeEmfEditorEntries(IMenuManager menuManager)
    {
        for (IContributionItem item : menuManager.getItems())
        {
            if (item instanceof ActionContributionItem)
            {
                IAction action = ((ActionContributionItem) item).getAction();
                if (action instanceof LoadResourceAction || action instanceof ValidateAction || action instanceof ControlAction)
                {
                    menuManager.remove(item);
                }
            }
        }
        IContributionItem previous = null;
        for (IContributionItem item : menuManager.getItems())
        {
            if (isMarker(item))
            {
                continue;
            }
            if (isUnnamedSeparator(item) && (previous == null || previous.isSeparator()))
            {
                menuManager.remove(item);
            }
            else
            {
                previous = item;
            }
        }
        IContributionItem[] items = menuManager.getItems();
        for (int i = items.length - 1; i >= 0 && (isMarker(items[i]) || isUnnamedSeparator(items[i])); i--)
        {
            if (!isMarker(items[i]))
            {
                menuManager.remove(items[i]);
            }
        }
    }

    /** Whether the item is an invisible group marker. */
    private static boolean isMarker(IContributionItem item)
    {
        return item.isGroupMarker() && !item.isSeparator();
    }

    /** Whether the item is a separator with no name, that no one inserts entries at. */
    private static boolean isUnnamedSeparator(IContributionItem item)
    {
        return item.isSeparator() && item.getId() == null;
    }
}
