/*
 * Holds the settings of one table column: id, title, tooltip, the id of the column it follows,
 * width, alignment and the label provider that renders its cells. Text fields default to empty
 * strings, width to 80 and alignment to SWT.LEFT.
 */
package com.seldafen.platform3000.rcp.toolkit.table;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;

public class TableColumnInfo
{

	private String id		= "";
	private String title		= "";
	private String toolTip		= "";
	private String after		= ""; // id of the reference column used to
									  // place this column
	private int width		= 80;
	private int alignment	= SWT.LEFT;
	private ColumnLabelProvider	labelProvider	= null;

	/**
	 * Leaves the title empty, so the header shows no text until setTitle is called.
	 */
	public TableColumnInfo(String id, ColumnLabelProvider labelProvider)
	{
		super();

		this.id = id;
		this.labelProvider = labelProvider;
	}

	public TableColumnInfo(String id, String title, ColumnLabelProvider labelProvider)
	{
		super();
		this.id = id;
		this.title = title;
		this.labelProvider = labelProvider;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getToolTip()
	{
		return toolTip;
	}

	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}

	public String getAfter()
	{
		return after;
	}

	public void setAfter(String after)
	{
		this.after = after;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public ColumnLabelProvider getLabelProvider()
	{
		return labelProvider;
	}

	public void setLabelProvider(ColumnLabelProvider labelProvider)
	{
		this.labelProvider = labelProvider;
	}

	public int getAlignment()
	{
		return alignment;
	}

	/**
	 * Takes SWT alignment style constants, like the SWT.LEFT default.
	 */
	public void setAlignment(int align)
	{
		this.alignment = align;
	}
}
