/*
 * Keeps a most-recent-first list of up to 99 objects picked in the workbench, taking the first
 * element of each non-empty structured selection.
 */
package com.seldafen.agencja3000.common.ui.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

public class SelectionHistoryListener implements ISelectionListener {
	
	/**
	 * Holds the most recently constructed listener; it is null until one is created.
	 */
	private static SelectionHistoryListener instance = null;
	
	private List<Object> selectionHistory = new ArrayList<Object>();
	
	
	public SelectionHistoryListener() {
		instance = this;
	}



	public static SelectionHistoryListener getInstance() {
		return instance;
	}



	public void selectionChanged(IWorkbenchPart part, ISelection s) {
		
		if( !(s instanceof IStructuredSelection) ) {
			return;
		}
		
		IStructuredSelection selection = (IStructuredSelection)s;
		
		if( !selection.isEmpty() && selection.getFirstElement() != null ) {
			// The newest entry goes to index 0; a repeated selection is stored again, not moved.
			selectionHistory.add(0, selection.getFirstElement());
		}
		
		// Drops the oldest entries from the end until at most 99 remain.
		while( selectionHistory.size() > 99 )
			selectionHistory.remove(selectionHistory.size()-1);
	}
	
	/**
	 * Iterates the live list, so a selection change during iteration makes the ArrayList iterator
	 * fail.
	 */
	public Iterator<Object> getSelectionHistory() {
		return selectionHistory.iterator();
	}

}
