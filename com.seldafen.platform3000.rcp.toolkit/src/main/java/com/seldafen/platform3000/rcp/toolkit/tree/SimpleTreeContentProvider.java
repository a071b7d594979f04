package com.seldafen.platform3000.rcp.toolkit.tree;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider over ITreeNode elements. When the input is an ITreeNode, its children are the
 * top-level elements; a collection or an array as input is shown as it is.
 */
public class SimpleTreeContentProvider implements ITreeContentProvider {

	private static final Object[] EMPTY = new Object[0];

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ITreeNode)
			return getChildren(inputElement);
		if (inputElement instanceof Collection)
			return ((Collection) inputElement).toArray();
		if (inputElement instanceof Object[])
			return (Object[]) inputElement;
		return EMPTY;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ITreeNode) {
			List children = ((ITreeNode) parentElement).getChildren();
			if (children != null)
				return children.toArray();
		}
		return EMPTY;
	}

	public Object getParent(Object element) {
		if (element instanceof ITreeNode)
			return ((ITreeNode) element).getParentItem();
		return null;
	}

	public boolean hasChildren(Object element) {
		if (element instanceof ITreeNode)
			return ((ITreeNode) element).hasChildren();
		return false;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
