/*
 * Describes a tree node exposing a display name, icon, wrapped data, children and parent.
 */
package com.seldafen.platform3000.rcp.toolkit.tree;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public interface ITreeNode {
	public String getName();
	public Object getData();
	public Image getImage();
	public List getChildren();
	public boolean hasChildren();
	public ITreeNode getParentItem();
}
