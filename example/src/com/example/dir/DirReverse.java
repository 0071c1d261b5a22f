package com.example.dir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.MdReverse;
import com.torrimex.md.custom.exception.ReverseException;
import com.torrimex.md.util.MdFactoryHelper;

/**
 * Reverses a directory tree (the connection) into folder and file nodes, with their path, size and extension.
 */
public class DirReverse extends MdReverse<File>
{
	public static final String FOLDER = "com.example.dir.folder";

	public static final String FILE = "com.example.dir.file";

	@Override
	public List<MdNode> getMdNodeChildren(String code, MdNode parent, String filter, String[] types) throws ReverseException
	{
		File directory = directory(parent);
		File[] files = list(directory, code, filter, types);
		List<MdNode> nodes = new ArrayList<MdNode>();
		getProgressMonitor().beginTask(directory.getPath(), files.length);
		for (File file : files)
		{
			nodes.add(reverse(file, nodes.size()));
			getProgressMonitor().worked(1);
		}
		getProgressMonitor().done();
		return nodes;
	}

	/**
	 * For a <code>path</code> property, the directory and its subdirectories; else the names of the files or folders.
	 */
	@Override
	public Collection<? extends String> getChildren(String code, MdNode parent, String filter, String[] types) throws ReverseException
	{
		File directory = directory(parent);
		List<String> names = new ArrayList<String>();
		if (code.endsWith(".path"))
		{
			names.add(directory.getPath());
			for (File folder : list(directory, FOLDER, filter, null))
			{
				names.add(folder.getPath());
			}
			return names;
		}
		for (File file : list(directory, code, filter, types))
		{
			names.add(file.getName());
		}
		return names;
	}

	/** The node of the file, or of the folder with all it holds. */
	private MdNode reverse(File file, int position) throws ReverseException
	{
		MdNode node = MdFactoryHelper.createMdNode(file.isDirectory() ? FOLDER : FILE);
		node.setName(file.getName());
		node.setPosition(position);
		if (file.isDirectory())
		{
			node.setAttribute("path", file.getPath(), false);
			for (File child : list(file, null, null, null))
			{
				node.getNode().add(reverse(child, node.getNode().size()));
			}
		}
		else
		{
			node.setAttribute("size", String.valueOf(file.length()), false);
			node.setAttribute("extension", extension(file), false);
		}
		return node;
	}

	/** The directory of the reversed folder, or the connection. */
	private File directory(MdNode parent) throws ReverseException
	{
		File directory = parent == null ? getConnection() : new File(parent.getAttributeByCode("path").getValue());
		if (directory == null || !directory.isDirectory())
		{
			throw new ReverseException("Not a directory: " + directory);
		}
		return directory;
	}

	/** The visible files of the directory, sorted, of that level (all when null), name filter and extensions. */
	private static File[] list(File directory, String code, String filter, String[] types) throws ReverseException
	{
		File[] files = directory.listFiles(file -> !file.isHidden()
			&& (code == null || code.equals(file.isDirectory() ? FOLDER : FILE))
			&& (filter == null || file.getName().contains(filter))
			&& (types == null || file.isDirectory() || Arrays.asList(types).contains(extension(file))));
		if (files == null)
		{
			throw new ReverseException("Cannot read the directory " + directory);
		}
		Arrays.sort(files);
		return files;
	}

	private static String extension(File file)
	{
		int dot = file.getName().lastIndexOf('.');
		return dot <= 0 ? "" : file.getName().substring(dot + 1);
	}
}
