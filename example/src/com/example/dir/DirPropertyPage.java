/*
 * A property page for a metadata node that shows a PATH text field, a masked PASSWORD field and a
 * key/value OPTIONS editor, each only when the node's level defines that property. The text fields
 * are bound to the node through the control manager. The options are written only in performOk, as
 * one recording command on the node's editing domain, and only when they differ from the stored
 * entries.
 */
package com.example.dir;

import java.util.Map;
import java.util.Objects;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdFactory;
import com.torrimex.md.MdNode;
import com.torrimex.md.presentation.custom.edit.KeyValueControl;
import com.torrimex.tech.Property;
import com.zenriza.md.ui.editor.ui.MdControlManager;
import com.zenriza.md.ui.editor.ui.MdPropertyPage;

/**
 * The path, share password and options of a directory node, as far as its level has them.
 */
public class DirPropertyPage extends MdPropertyPage
{
	private final MdControlManager controls = new MdControlManager();

	/**
	 * Stays null when the level has no OPTIONS property; performOk relies on that to skip storing.
	 */
	private KeyValueControl options;

	public DirPropertyPage()
	{
		// With no Default or Apply button, the options are stored only when OK is pressed.
		noDefaultAndApplyButton();
	}

	/** Not on a folder split off into a sub-metadata file: it is set up in the main file. */
	@Override
	public boolean isAvailable(MdNode mdNode)
	{
		return !mdNode.isSubMetaDataChildFile();
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		addText(composite, "PATH", SWT.BORDER);
		addText(composite, "PASSWORD", SWT.BORDER | SWT.PASSWORD);
		controls.init();
		// The level decides whether the editor exists; the node may still lack the attribute, so
		// the input is then null.
		if (getMdNode().getLevel().getAttributeByXmlName("OPTIONS") != null)
		{
			options = new KeyValueControl(new LabelProvider(), () -> new Object[] { "charset", "owner", "share" });
			// Spans both grid columns and takes the remaining space.
			options.createControl(composite).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			Attribute attribute = getMdNode().getAttributeByXmlName("OPTIONS");
			options.setInput(attribute == null ? null : attribute.getValueEntry());
		}
		return composite;
	}

	private void addText(Composite composite, String xmlName, int style)
	{
		Property property = getMdNode().getLevel().getAttributeByXmlName(xmlName);
		if (property != null)
		{
			new Label(composite, SWT.NONE).setText(property.getDisplayName() + ":");
			Text text = new Text(composite, style);
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			controls.addControl(text, getMdNode(), xmlName, MdControlManager.VALUE, true, false);
		}
	}

	/** The path and password are recorded as they are typed; the options are stored here. */
	@Override
	public boolean performOk()
	{
		final MdNode node = getMdNode();
		Attribute stored = node.getAttributeByXmlName("OPTIONS");
		// Nothing is stored when there is no editor, when nothing is stored and the editor is
		// empty, or when the entries match in order.
		if (options == null || (stored == null ? options.getResult().isEmpty() : sameEntries(stored.getValueEntry(), options.getResult())))
		{
			return true;
		}
		final EMap<String, String> entries = options.getResult();
		TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(node);
		domain.getCommandStack().execute(new RecordingCommand(domain)
		{
			@Override
			protected void doExecute()
			{
				// Looked up again inside the command, and created when missing, so the change is
				// recorded as one undoable step.
				Attribute attribute = node.getAttributeByXmlName("OPTIONS");
				if (attribute == null)
				{
					attribute = MdFactory.eINSTANCE.createAttribute();
					// For a node of def type "a.b", the attribute's full code becomes
					// "a.b.options".
					attribute.setDefType(node.getDefType() + ".options");
					node.getAttribute().add(attribute);
				}
				// Cleared first so that removed keys disappear and the stored order follows the
				// editor.
				attribute.getValueEntry().clear();
				for (Map.Entry<String, String> entry : entries)
				{
					attribute.getValueEntry().put(entry.getKey(), entry.getValue());
				}
			}
		});
		return true;
	}

	/** In order: the control's result is a plain map of model entries, which cannot be looked up by key. */
	private static boolean sameEntries(EMap<String, String> stored, EMap<String, String> result)
	{
		if (stored.size() != result.size())
		{
			return false;
		}
		// Compared position by position, so [a=1, b=2] against [b=2, a=1] gives false and the
		// entries are rewritten.
		for (int i = 0; i < stored.size(); i++)
		{
			if (!Objects.equals(stored.get(i).getKey(), result.get(i).getKey()) || !Objects.equals(stored.get(i).getValue(), result.get(i).getValue()))
			{
				return false;
			}
		}
		return true;
	}
}
