/*
 * Labels MdDiffNode elements in the comparison tree. Text gets a "+ " prefix for new nodes and "*
 * " for updated ones, and shows "old | new" when the two sides' def types differ. Relation and
 * column-reference nodes are described from the nodes their attributes reference, and all others
 * use an EMF adapter-factory label provider, which also supplies icons. Unchanged nodes are drawn
 * gray, and fonts from MdDiffNodeUI mark new and updated nodes.
 */
package com.zenriza.md.ui.editor.reverse;

import com.torrimex.md.Attribute;
import com.torrimex.md.MdNode;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

@SuppressWarnings("restriction")
public class CompareLabelProvider extends LabelProvider implements ILabelProvider, IColorProvider, IFontProvider
{
	/**
	 * EMF label provider built on the globally registered adapter factories; supplies icons and
	 * default text.
	 */
	private AdapterFactoryLabelProvider delegate;
	/**
	 * Def-type codes compared with node and attribute def types to choose the custom text builders
	 * below.
	 */
	private static final String RDBMS_RELATION_TYPE = "com.torrimex.rdbms.relation";
	private static final String RDBMS_RELATION_FK_TYPE = "com.torrimex.rdbms.relation.fk";
	private static final String RDBMS_RELATION_PK_TYPE = "com.torrimex.rdbms.relation.pk";
	private static final String RDBMS_COLREF_TYPE = "com.torrimex.rdbms.colref";
	private static final String RDBMS_COLREF_REF_TYPE = "com.torrimex.rdbms.colref.ref";

	public CompareLabelProvider()
	{
		// Return the correct Icon
		ComposedAdapterFactory adapterFactory = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);
		delegate = new AdapterFactoryLabelProvider(adapterFactory);
	}

	public Image getImage(Object element)

	{
		if (element instanceof MdDiffNode)
		{
			MdDiffNode node = (MdDiffNode) element;
			if (node.getState() == MdDiffNode.State.NEW)
			{
				return delegate.getImage(node.getNewNode());
			}
			else if (node.getState() == MdDiffNode.State.OLD)
			{
				return delegate.getImage(node.getOldNode());
			}
			else
			{
				// Both sides exist here; an icon is shown only when their def types agree, since
				// one side's icon would misrepresent the other.
				if (node.getNewNode().getDefType().equals(node.getOldNode().getDefType()))
				{
					// if node has same type, print it's icon
					return delegate.getImage(node.getOldNode());
				}
				// else don't show icon
				return null;
			}
		}
		return null;
	}

	public String getText(Object element)
	{
		if (element instanceof MdDiffNode)
		{
			MdDiffNode node = (MdDiffNode) element;
			if (node.getState() == MdDiffNode.State.NEW)
			{
				return "+ " + getNodeDisplayText(node.getNewNode());
			}
			else if (node.getState() == MdDiffNode.State.OLD)
			{
				return getNodeDisplayText(node.getOldNode());
			}
			else
			{
				// Only UPDATED gets a marker; other states with both sides show no prefix.
				String s = "";
				if (node.getState() == MdDiffNode.State.UPDATED)
				{
					s = "* ";
				}

				// Example: an updated diff with old "ID" of one type and new "ID_NEW" of another
				// yields "* ID | ID_NEW".
				if (node.getNewNode().getDefType().equals(node.getOldNode().getDefType()))
				{
					// if node has same type, print it's name
					return s + getNodeDisplayText(node.getOldNode());
				}
				else
				{
					// else, print oldValue | newValue
					return s + getNodeDisplayText(node.getOldNode()) + " | " + getNodeDisplayText(node.getNewNode());
				}
			}
		}
		return "";
	}

	private String getNodeDisplayText(MdNode node)
	{
		// Returns empty text for a missing side instead of failing.
		if (node == null)
		{
			return "";
		}

		if (RDBMS_RELATION_TYPE.equals(node.getDefType()))
		{
			return getRelationDisplayText(node);
		}

		if (RDBMS_COLREF_TYPE.equals(node.getDefType()))
		{
			return getColRefDisplayText(node);
		}

		return getDelegateDisplayText(node);
	}

	private String getRelationDisplayText(MdNode node)
	{
		String fkColName = "";
		String pkRefLabel = "";

		// The last non-empty fk and pk references win. For example, fk to column CUST_ID and pk to
		// column ID in table CUSTOMER gives "CUST_ID=>CUSTOMER.ID"; with nothing found the text is
		// just "=>".
		for (Attribute attribute : node.getAttribute())
		{
			if (RDBMS_RELATION_FK_TYPE.equals(attribute.getDefType()))
			{
				String candidateFkColName = getReferencedNodeName(attribute.getRef());
				if (!candidateFkColName.isEmpty())
				{
					fkColName = candidateFkColName;
				}
				continue;
			}

			if (RDBMS_RELATION_PK_TYPE.equals(attribute.getDefType()))
			{
				String candidatePkRefLabel = getPkReferenceLabel(attribute.getRef());
				if (!candidatePkRefLabel.isEmpty())
				{
					pkRefLabel = candidatePkRefLabel;
				}
			}
		}

		return fkColName + "=>" + pkRefLabel;
	}

	private String getPkReferenceLabel(EObject reference)
	{
		if (!(reference instanceof MdNode))
		{
			return "";
		}

		MdNode referencedNode = (MdNode) reference;
		String columnName = safeText(referencedNode.getName());
		if (columnName.isEmpty())
		{
			return "";
		}

		// The column is qualified only when its container is an MdNode with a non-empty name;
		// otherwise the bare column name is used.
		if (referencedNode.eContainer() instanceof MdNode)
		{
			String tableName = safeText(((MdNode) referencedNode.eContainer()).getName());
			if (!tableName.isEmpty())
			{
				return tableName + "." + columnName;
			}
		}

		return columnName;
	}

	private String getColRefDisplayText(MdNode node)
	{
		// The first colref reference attribute decides the text, even if its referenced name is
		// empty.
		for (Attribute attribute : node.getAttribute())
		{
			if (RDBMS_COLREF_REF_TYPE.equals(attribute.getDefType()))
			{
				return getReferencedNodeName(attribute.getRef());
			}
		}
		return "";
	}

	private String getReferencedNodeName(EObject reference)
	{
		// Non-MdNode or null references yield empty text.
		if (!(reference instanceof MdNode))
		{
			return "";
		}

		return safeText(((MdNode) reference).getName());
	}

	private String getDelegateDisplayText(MdNode node)
	{
		return safeText(delegate.getText(node));
	}

	/**
	 * Turns null into empty text so concatenation and isEmpty checks never see null.
	 */
	private String safeText(String value)
	{
		return value != null ? value : "";
	}

	public static Color red = new Color(null, 255, 0, 0), blue = new Color(null, 0, 0, 255), orange = new Color(null, 255, 140, 0);

	public Color getForeground(Object element)
	{
		if (element instanceof MdDiffNode)
		{
			MdDiffNode node = (MdDiffNode) element;
			// Unchanged nodes are grayed; every other state uses the viewer's default color.
			if (node.getState() == MdDiffNode.State.NONE)
			{
				return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
			}
		}
		return null;
	}

	public Color getBackground(Object element)
	{
		return null;
	}

	public Font getFont(Object element)
	{
		if (element instanceof MdDiffNode)
		{
			MdDiffNode node = (MdDiffNode) element;
			// New nodes are bold, updated nodes italic.
			if (node.getState() == MdDiffNode.State.NEW)
			{
				return MdDiffNodeUI.myFontBold;
			}
			else if (node.getState() == MdDiffNode.State.UPDATED)
			{
				return MdDiffNodeUI.myFontItalic;
			}
			else if (node.getState() == MdDiffNode.State.NONE)
			{
				// An unchanged node with a nonzero children state is italic too; otherwise it
				// keeps the default font.
				if (node.getChildrenState() != 0)
				{
					return MdDiffNodeUI.myFontItalic;
				}
			}
		}
		return null;
	}
}
