package com.torrimex.md.custom;

import java.util.Comparator;

import com.torrimex.md.MdNode;

/**
 * Sorts nodes by name, ignoring case.
 */
public class MdNodeComparator implements Comparator<MdNode>
{
    @Override
    public int compare(MdNode o1, MdNode o2)
    {
        return compareNames(o1.getName(), o2.getName());
    }

    /**
     * Compares two names ignoring case, then by case; no name comes first.
     */
    public static int compareNames(String name1, String name2)
    {
        if (name1 == null || name2 == null)
        {
            return name1 == null ? (name2 == null ? 0 : -1) : 1;
        }
        int result = name1.compareToIgnoreCase(name2);
        return result != 0 ? result : name1.compareTo(name2);
    }
}
