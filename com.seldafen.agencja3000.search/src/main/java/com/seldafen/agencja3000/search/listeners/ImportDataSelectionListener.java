/*
 * Turns offers from an external bank into platform properties before a view uses them, importing
 * those not yet stored. Unimported offers need the Professional edition and user confirmation;
 * otherwise, or on refusal, ImportRequiredException aborts the caller. Dialogs run through
 * Display.syncExec, so the methods can run off the UI thread, and the answer returns through the
 * doimport field. Platform properties are then fetched by source, source agency login and original
 * id.
 */
package com.seldafen.agencja3000.search.listeners;

import com.seldafen.agencja3000.common.ui.views.ViewDataSelectorAdapter;
import com.seldafen.agencja3000.search.handlers.ImportRequiredException;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.core.utils.BasicUtils;
import com.seldafen.platform3000.offerbank.importer.actions.PropertyImportJob;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.PropertyDAO;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ImportDataSelectionListener extends ViewDataSelectorAdapter {

	/**
	 * Written on the UI thread inside syncExec and read by the caller after syncExec returns.
	 */
	boolean doimport = false;

	@Override
	public Property filterProperty(Property prop) {
		if (prop instanceof ImportedProperty) {
			PropertyDAO dao = Platform5000UI.getDefault().getPropertyDAO();
			// create platform property if doesn't exists in the database
			if (!OfferBank.getInstance().isImported(prop)) {
				if (!Platform5000UI.getDefault().isProInstalled()) {
					Display.getDefault().syncExec(new Runnable() {						
						@Override
						public void run() {
							MessageDialog.openInformation(null, "Import danych", 
									"Wymagane jest zaimportowanie oferty.\nImport ofert z zewnętrznych źródeł dostępny jest w programie Agencja3000 Professional.");							
						}
					});
					throw new ImportRequiredException();
				}
				// Reset so a stale answer from an earlier call cannot count as confirmation.
				doimport = false;
				Display.getDefault().syncExec(new Runnable() {						
					@Override
					public void run() {
						doimport = MessageDialog.openConfirm(null, "Potwierdź import", "Oferta wymaga zaimportowania. Chcesz je teraz zaimportować?");
					}
				});
				if (doimport) {
					List<Property> listToImport = new ArrayList<Property>();
					listToImport.add(prop);
					importProperties(listToImport);
					try {
						return dao.getByOryginalId(prop.getOfferSource(), prop.getSourceAgencyLogin(), prop.getOryginalId());					
					} catch (PlatformDataException e) {
						e.printStackTrace();
						return null;
					}
				} else {
					throw new ImportRequiredException();
				}
			} else {
				try {
					return dao.getByOryginalId(prop.getOfferSource(), prop.getSourceAgencyLogin(), prop.getOryginalId());					
				} catch (PlatformDataException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return prop;
	}

	@Override
	public List<Property> filterProperties(List<Property> props) {
		List<Property> toImport = new ArrayList<Property>();
		// Walking backwards keeps the indexes of unvisited elements valid while an entry is
		// removed and reinserted at the same position.
		for (int i = props.size() - 1; i >= 0; i--) {
			Property prop = props.get(i);
			PropertyDAO dao = Platform5000UI.getDefault().getPropertyDAO();
			if (prop instanceof ImportedProperty) {
				if (!OfferBank.getInstance().isImported(prop)) {
					// tylko kolejkuj do importu i po zatwierdzeniu 
					// przez uzytkownika zrob odpowiednia lista z platformowych properties, 
					// które uzytkownik dobierzo wg. podanej listy
					toImport.add(prop);
				} else {
					// Already imported offers are swapped in place for their stored platform
					// property.
					props.remove(i);
					try {
						Property p = dao.getByOryginalId(prop.getOfferSource(), prop.getSourceAgencyLogin(), prop.getOryginalId());
						props.add(i, p);
					} catch (PlatformDataException e) {
						e.printStackTrace();
					}					
				}
			}
		}
		if (toImport.size() > 0) {
			if (!Platform5000UI.getDefault().isProInstalled()) {
				Display.getDefault().syncExec(new Runnable() {						
					@Override
					public void run() {
						MessageDialog.openInformation(null, "Import danych", 
								"Wymagane jest zaimportowanie ofert.\nImport ofert z zewnętrznych źródeł dostępny jest w programie Agencja3000 Professional.");							
					}
				});
				throw new ImportRequiredException();
			}
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// toImport is effectively final, so the anonymous Runnable can read it;
					// Plural.get picks the wording for the count.
					doimport = MessageDialog.openConfirm(null, "Potwierdź import", String.valueOf(toImport.size()) + " " +
						Plural.get(toImport.size() , "oferta wymaga", "oferty wymagają", "ofert wymaga") + 
						" zaimportowania. Chcesz je teraz zaimportować?");
				}
			});
			if (doimport) {
				importProperties(toImport);
				PropertyDAO dao = Platform5000UI.getDefault().getPropertyDAO();
				for (Property ip : toImport) {
					try {
						// Removal goes by equality, and each looked-up platform property is
						// appended, so freshly imported offers move to the end of the list.
						props.remove(ip);
						Property p = dao.getByOryginalId(ip.getOfferSource(), ip.getSourceAgencyLogin(), ip.getOryginalId());
						props.add(p);
					} catch (PlatformDataException e) {
						e.printStackTrace();
					}	
				}
			} else {
				throw new ImportRequiredException();
			}
		}
		return props;
	}

	/**
	 * Converts each ImportedProperty with BasicUtils.createFrom and skips other types, then runs
	 * one import job for the agent.
	 */
	private void importProperties(List<Property> toImport) {
		List<Property> properties = new ArrayList<>();
		for (Property p : toImport) {
			if (p instanceof ImportedProperty) {
				properties.add(BasicUtils.createFrom((ImportedProperty) p));
			}
		}
		final PropertyImportJob job = new PropertyImportJob(properties, Platform5000UI.getDefault().getAgentData());
		job.setDisplaySummary(false);
		try {
			// busyCursorWhile blocks until the runnable ends, and join waits for the job, so the
			// lookups after this call see the imported data.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Interactive priority makes the job run ahead of background jobs while
						// the user waits.
						job.setPriority(Job.INTERACTIVE);
						job.schedule();
						job.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
