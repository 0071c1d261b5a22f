package com.zenriza.md.ui.editor.reverse;

/**
 * Differences on Datas
 */
public enum MdCompareState
{
    /**
     * Diff trees here use MdDiffNode.State, which also has NONE, not this enum.
     */
    NEW, OLD, UPDATED
}
