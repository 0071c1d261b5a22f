package com.torrimex.md.custom;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.exception.ReverseException;

/**
 * What a technology implements to reverse a source into metadata nodes: the children of a kind that it reads from the
 * source over a connection. Its tech names it (reverse class and bundle); {@link ReverseUtil#retrieveMethod(MdNode)}
 * creates it with its public constructor without arguments.
 *
 * @param <C> the type of the connection to the source
 */
public abstract class MdReverse<C>
{
    private IProgressMonitor progressMonitor;

    private C connection;

    /**
     * Sets the monitor the next reversals report their progress to; <code>null</code> for none.
     */
    public void setProgressMonitor(IProgressMonitor progressMonitor) throws ReverseException
    {
        this.progressMonitor = progressMonitor;
    }

    /**
     * Returns the monitor set, or one that reports nowhere.
     */
    protected IProgressMonitor getProgressMonitor()
    {
        return progressMonitor != null ? progressMonitor : new NullProgressMonitor();
    }

    /**
     * Sets the connection to the source that the next reversals read.
     */
    public void setConnection(C connection) throws ReverseException
    {
        this.connection = connection;
    }

    /**
     * Returns the connection set.
     */
    protected C getConnection()
    {
        return connection;
    }

    /**
     * Returns the objects of the source of that kind (<code>code</code>, as the tech's wizards name it) under the given
     * reversed node (at the top of the source when <code>null</code>) whose names match the filter (all when
     * <code>null</code> or empty) and, when <code>types</code> is not <code>null</code>, whose type is one of them: new
     * nodes outside any resource, with their def type, name, position, attributes and reversed children.
     */
    public abstract List<MdNode> getMdNodeChildren(String code, MdNode parent, String filter, String[] types) throws ReverseException;

    /**
     * Returns the names of the objects of the source of that kind (e.g. the values a property's combo offers), chosen
     * like {@link #getMdNodeChildren(String, MdNode, String, String[])} does.
     */
    public abstract Collection<? extends String> getChildren(String code, MdNode parent, String filter, String[] types) throws ReverseException;
}
