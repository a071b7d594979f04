package com.seldafen.platform3000.rcp.toolkit.tree;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider over ITreeNode elements: the node's name and image; other elements by
 * toString().
 */
public class SimpleTreeLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof ITreeNode) {
			String name = ((ITreeNode) element).getName();
			return name != null ? name : "";
		}
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ITreeNode)
			return ((ITreeNode) element).getImage();
		return null;
	}
}
