/*
 * Adapts a label provider and an optional decorator to a column of the comparison tree. Text and
 * image come from the provider and are replaced by the decorator's result only when that result is
 * non-null. Colors and font are passed on only if the provider implements the matching JFace
 * interface. The tooltip comes from the element itself when it is an MdDiffNode.
 */
package com.zenriza.md.ui.editor.reverse;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Column label provider of the comparison tree: text, image, colors and font of the given label provider, decorated
 * by the given decorator when there is one; the tooltip is the diff node's tooltip.
 */
public class DecoratingColumLabelProvider extends ColumnLabelProvider
{
	private final ILabelProvider provider;
	/**
	 * May be null; each decorating call checks it first, and the provider's own text and image are
	 * then shown.
	 */
	private final ILabelDecorator decorator;

	public DecoratingColumLabelProvider(ILabelProvider provider, ILabelDecorator decorator)
	{
		this.provider = provider;
		this.decorator = decorator;
	}

	@Override
	public String getText(Object element)
	{
		String text = provider.getText(element);
		// A null from the decorator means no decoration, so the provider's text is kept rather
		// than showing nothing; the image follows the same rule.
		String decorated = decorator == null ? null : decorator.decorateText(text, element);
		return decorated == null ? text : decorated;
	}

	@Override
	public Image getImage(Object element)
	{
		Image image = provider.getImage(element);
		Image decorated = decorator == null ? null : decorator.decorateImage(image, element);
		return decorated == null ? image : decorated;
	}

	@Override
	public Color getForeground(Object element)
	{
		// A null color makes the column use the viewer's default.
		return provider instanceof IColorProvider ? ((IColorProvider) provider).getForeground(element) : null;
	}

	@Override
	public Color getBackground(Object element)
	{
		return provider instanceof IColorProvider ? ((IColorProvider) provider).getBackground(element) : null;
	}

	@Override
	public Font getFont(Object element)
	{
		return provider instanceof IFontProvider ? ((IFontProvider) provider).getFont(element) : null;
	}

	@Override
	public String getToolTipText(Object element)
	{
		return element instanceof MdDiffNode ? ((MdDiffNode) element).getTooltip() : null;
	}
}
