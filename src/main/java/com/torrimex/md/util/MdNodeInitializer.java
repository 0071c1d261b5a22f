package com.torrimex.md.util;

import com.torrimex.md.MdNode;
import com.torrimex.tech.Level;
import com.torrimex.tech.Property;

/**
 * Gives a new child node what a node of its level starts with.
 */
public class MdNodeInitializer
{
    /**
     * Gives the new node a name unique among the parent's children (the level's display name, followed by a number
     * when taken), its position among them, and its level's initial values.
     */
    public static void initialize(MdNode newNode, MdNode parent)
    {
        Level level = newNode.getLevel();
        String baseName = level != null && level.getDisplayName() != null ? level.getDisplayName() : newNode.getDefType();
        String name = baseName;
        for (int i = 1; isNameTaken(name, newNode, parent); i++)
        {
            name = baseName + " " + i;
        }
        newNode.setName(name);
        int index = parent.getNode().indexOf(newNode);
        newNode.setPosition(index >= 0 ? index : parent.getNode().size());
        if (level != null)
        {
            for (Property property : level.getAttribute())
            {
                if (property.getInitialValue() != null && !property.getInitialValue().isEmpty())
                {
                    newNode.setAttribute(property.getCode(), property.getInitialValue(), false);
                }
            }
        }
    }

    /**
     * Returns whether another child of the parent has that name.
     */
    private static boolean isNameTaken(String name, MdNode newNode, MdNode parent)
    {
        for (MdNode child : parent.getNode())
        {
            if (child != newNode && name.equals(child.getName()))
            {
                return true;
            }
        }
        return false;
    }
}
