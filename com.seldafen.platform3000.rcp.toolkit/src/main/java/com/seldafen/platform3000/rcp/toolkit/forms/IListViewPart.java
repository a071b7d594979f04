package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.jface.viewers.TableViewer;

/** Defines the interface for a View that has a list of items. */
public interface IListViewPart 
{
	/** @return TableViewer - the table viewer that displays the list of items */
	public  TableViewer getViewer();

	/**
	 * Stores any needed data from this viewer instance.
	 */
	public  void storeListState() throws Exception;
	
	/**
	 * Restores saved data in this viewer instance.
	 */
	public  void restoreListState();
	
}
