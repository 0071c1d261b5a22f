package com.torrimex.md;

/**
 * The node at the top of a <code>.md</code> file; its {@link #getRef() ref} is the tech, or the node of another file it
 * depends on.
 */
public interface MdRootNode extends MdNode
{
}
