/*
 * Extends the JFace TreeViewer with simple default content and label providers and, when created
 * with SWT.CHECK, tri-state check handling. Each click re-derives the clicked item's state and
 * records checked items in a shared collection; grayPath then walks up the ancestors, marking them
 * checked and grayed while any child is checked or grayed. getChecked maps the recorded items to
 * their data.
 */
package com.seldafen.platform3000.rcp.toolkit.tree;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

public class MTreeViewer
	extends TreeViewer
{
	protected boolean			hasCheck	= false;
	protected Collection<TreeItem>	checked	= new Vector<TreeItem>();

	public MTreeViewer(Composite parent)
	{
		super(parent, SWT.NONE);
		init();
	}

	public MTreeViewer(Composite parent, int style)
	{
		super(parent, style);
		// Tests the SWT.CHECK bit so the listener below is installed only for check trees.
		if ((style & SWT.CHECK) > 0)
		{
			hasCheck = true;
		}
		init();
	}

	private void init()
	{
		setContentProvider(new SimpleTreeContentProvider());
		setLabelProvider(new SimpleTreeLabelProvider());
		if (this.hasCheck)
		{
			this.getTree().addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					TreeItem ti = (TreeItem) e.item;
					// A grayed item counts as partly checked, so clicking it clears it; it is
					// re-grayed only if a direct child is still checked.
					if (!ti.getChecked() || ti.getGrayed())
					{
						setChecked(ti, false);
						for (TreeItem tic : ti.getItems())
						{
							if (tic.getChecked())
							{
								ti.setChecked(true);
								ti.setGrayed(true);
							}
						}
					} else
					{
						setChecked(ti, true);
					}
					grayPath(ti);
				}
			});

		}
	}

	protected void setChecked(TreeItem item, boolean b)
	{
		item.setChecked(b);
		if (b)
		{
			if (!checked.contains(item))
			{
				checked.add(item);
			}
		} else
		{
			checked.remove(item);
		}
		grayPath(item);
	}

	protected void grayPath(TreeItem ti)
	{
		if (!hasCheck)
			return;
		if (ti == null)
			return;
		if (ti.getParentItem() == null)
			return;
		// A fully checked parent keeps its state and the walk stops there.
		if (ti.getParentItem().getChecked() && !ti.getParentItem().getGrayed())
		{
			return;
		}
		ti = ti.getParentItem();
		// The parent is reset first and then checked and grayed if any direct child is checked or
		// grayed, so one checked child among three grays it.
		ti.setGrayed(false);
		ti.setChecked(false);
		for (TreeItem tic : ti.getItems())
		{
			if (tic.getChecked() || tic.getGrayed())
			{
				ti.setChecked(true);
				ti.setGrayed(true);
			}
		}
		grayPath(ti);
	}

	

	/**
	 * Returns null once the tree is disposed; disposed items and items without data are skipped,
	 * and ITreeNode items yield their wrapped data.
	 */
	public List<Object> getChecked()
	{
		if (this.getTree().isDisposed())
		{
			return null;
			
		}
		List<Object> items = new Vector<Object>();
		for (TreeItem item : checked)
		{
			if (!item.isDisposed())
			{
				if (item.getData() instanceof ITreeNode)
				{
					items.add(((ITreeNode) item.getData()).getData());
				} else
				{
					if (item.getData() != null)
					{
						items.add(item.getData());
					}
				}
			}
		}
		return items;
	}

	public void setNoneChecked()
	{
		for (TreeItem i : checked)
		{
			if (i != null && !i.isDisposed())
			{
				i.setChecked(false);
			}
		}
		this.checked.clear();
	}

}
