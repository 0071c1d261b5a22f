/*
 * Walks every descendant of the context node, counting those whose def type is the folder or file
 * type of DirReverse and adding up the files' size attributes into a long. The totals are
 * formatted into one line together with the title, root and xPathResult parameters.
 */
package com.example.dir;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IExecute;
import com.torrimex.md.custom.exception.ExecuteException;

/**
 * Counts the folders, files and bytes under the node; parameters: the title, and the root's name (by XPath), and the
 * XPath result of the action (the node's path).
 */
public class DirSummary implements IExecute
{
	@Override
	public Object run(MdNode context, String configurationName, Map<String, String> parameters) throws ExecuteException
	{
		int folders = 0;
		int files = 0;
		long bytes = 0;
		// eAllContents yields descendants only, so a folder given as the context is not counted
		// itself.
		for (Iterator<EObject> iterator = context.eAllContents(); iterator.hasNext();)
		{
			EObject object = iterator.next();
			if (object instanceof MdNode && DirReverse.FOLDER.equals(((MdNode)object).getDefType()))
			{
				folders++;
			}
			else if (object instanceof MdNode && DirReverse.FILE.equals(((MdNode)object).getDefType()))
			{
				files++;
				Attribute size = ((MdNode)object).getAttributeByCode("size");
				try
				{
					// A file node without a size attribute adds 0; sizes "10" and "32" give 42.
					bytes += size == null ? 0 : Long.parseLong(size.getValue());
				}
				catch (NumberFormatException exception)
				{
					// One non-numeric size fails the whole summary.
					throw new ExecuteException("Not a size: " + size.getValue() + " of " + ((MdNode)object).getFullPath(true), exception);
				}
			}
		}
		return String.format("%s of %s in %s (%s): %d folders, %d files, %d bytes", parameters.get("title"), context.getName(),
			parameters.get("root"), parameters.get("xPathResult"), folders, files, bytes);
	}
}
