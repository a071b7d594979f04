/*
 * Loads offers for one search source on a background thread and hands them to a
 * GlobalSearchListView. Subclasses supply getProperties. run raises the view's thread count,
 * stores the results and turns data errors into messages on the view. Finally it removes itself
 * from the view's refresh queue and, unless interrupted, lowers the count and updates the table
 * and title on the UI thread.
 */
package com.seldafen.agencja3000.search.views;

import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.exceptions.TooManyDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

abstract class LoadPropertiesThread extends Thread {
	
	private GlobalSearchListView list;
	/**
	 * Null for the local database loader. Otherwise it is the offer-bank source, and its results
	 * go through addExternalProperties.
	 */
	private IOfferBankSource source;
	
	public LoadPropertiesThread(GlobalSearchListView list, IOfferBankSource source) {
		this.list = list;
		this.source = source;
	}
	
	public GlobalSearchListView getList() {
		return list;
	}
	
	public IOfferBankSource getSource() {
		return source;
	}
	
	public abstract List<Property> getProperties() throws PlatformDataException;

	public void run() {
		try {
			list.increaseThreadCount();

			// The checks before and after the load let refresh cancel a stale search, so its
			// results are not added to the new list.
			if (isInterrupted())
				return;
			List<Property> properties = getProperties();
			if (isInterrupted())
				return;
			if (this.getSource() != null) {
				list.addExternalProperties(properties);
			} else {
				synchronized(list.headers) {
					list.headers.addAll(properties);
				}
			}
		} catch (PlatformFilterException e) {
			e.printStackTrace();
		} catch (TooManyDataException e) {
			// Besides setting the view message, a warning dialog names the source whose results
			// were too many.
			e.printStackTrace();
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					getList().setMessage("Zbyt dużo ofert aby wyświetlić wszystkie. Zawęź kryteria wyszukiwania!", IMessageProvider.INFORMATION);
					MessageDialog.openWarning(null, "Zbyt dużo ofert", 
							new StringBuilder("Zbyt dużo ofert aby wyświetlić wyniki z \"").append( getSource().getSource().getName() ).append( "\".\n" )
							.append("Zawęź kryteria wyszukiwania, aby wyświetlić oferty z tego źródła.").toString() );
				}
			});
		} catch (PlatformDataException e) {
			e.printStackTrace();
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					getList().setMessage("Błąd podczas wczytywania ofert. Wyniki mogą być niepełne.", IMessageProvider.ERROR);
				}
			});
		} finally {
			list.getRefreshQueue().remove(this);

			// An interrupted loader leaves the count and the table alone, because refresh has
			// already reset them.
			if (isInterrupted())
				return;
			
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					list.decreaseThreadCount();
					list.updateInput();
					list.updateFormTitle();
				}
			});
		}
	}


}
