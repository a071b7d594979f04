/*
 * Looks up properties, requests or customers by the secondary ids a user typed, in a background
 * job, and opens each record it finds. run splits the input text into unique ids and queries the
 * DAO that matches objectClass. It then sorts the ids into hits and misses by comparing each one
 * with getSecondaryId of the returned records. Opening the hits is posted to the UI thread without
 * waiting. The warning that lists missed ids is shown with syncExec, so the job does not end until
 * that dialog closes. objectTitle supplies the Polish noun used in job names and messages.
 */
package com.seldafen.agencja3000.core.standard.actions;

import com.seldafen.agencja3000.common.ui.actions.CustomerOpenAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class OpenByIdJob extends Job {

	/**
	 * Selects which DAO run queries. A class other than Property, Request or Customer runs no
	 * lookup, so nothing is opened or reported and the job returns OK.
	 */
	private Class objectClass = null; 
	/**
	 * Raw user input. Null or empty makes run return CANCEL_STATUS before any work is done.
	 */
	private String secondaryIds = null;
	
	public OpenByIdJob(Class objectClass, String secondaryIds) {
		super("Wyszukiwanie danych");
		// Replaces the generic name passed to super with one that names the object kind, e.g.
		// "Wyszukiwanie ofert" for Property.
		setName("Wyszukiwanie " + objectTitle(objectClass));
		setPriority(Job.INTERACTIVE);
		// A user job with INTERACTIVE priority, so its progress is shown to the user.
		setUser(true);
		
		this.objectClass = objectClass;
		this.secondaryIds = secondaryIds;
	}
	
	protected IStatus run(IProgressMonitor monitor) {
		if(getSecondaryIds() == null || "".equals(getSecondaryIds())) { return Status.CANCEL_STATUS; }
			
		if (monitor.isCanceled()) { return Status.CANCEL_STATUS; }
		monitor.beginTask("Wyszukiwanie " + objectTitle(getObjectClass()), IProgressMonitor.UNKNOWN);
		
		// ids may be separated by commas, semicolons or spaces
		List<String> searchIds = new ArrayList<String>();
		// Only one separator is used per input, chosen in the order comma, semicolon, space. Comma
		// is also the default when none is present, which leaves the whole text as a single id.
		String splitBy = ",";
		if(getSecondaryIds().indexOf(",") >= 0) { splitBy = ","; }
		else if(getSecondaryIds().indexOf(";") >= 0) { splitBy = ";"; }
		else if(getSecondaryIds().indexOf(" ") >= 0) { splitBy = " "; }
		String[] parts = getSecondaryIds().split(splitBy);
		// Each part is trimmed, blanks are dropped and repeats are kept once, so "12, 15 ,12"
		// gives [12, 15].
		for(int i=0;i<parts.length;i++)
			if(!searchIds.contains(parts[i].trim()) && !"".equals(parts[i].trim()) )
				searchIds.add(parts[i].trim());
		
		// Input made only of separators, such as ",,", leaves no ids and cancels the job.
		if(searchIds.size() == 0) {	
			monitor.setCanceled(true);
			monitor.done();
			return Status.CANCEL_STATUS;
		}
		
		final List<String> notFound = new ArrayList<String> ();
		final List<Object> found = new ArrayList();
		
		if(getObjectClass().equals(Property.class)) {
			monitor.subTask("Wyszukiwanie ofert");
			try {
				List<Property> bySecId = Platform5000UI.getDefault().getPropertyDAO().getBySecondaryId(searchIds.toArray(new String[searchIds.size()]));
				found.addAll(bySecId);
				// When the DAO returns as many records as ids were asked for, every id counts as
				// found and the per-id scan is skipped. Otherwise each id without a matching
				// record goes to notFound.
				if(searchIds.size() != bySecId.size()) {
					for(String id: searchIds) {
						boolean f = false;
						for(Property p: bySecId)
							if(id.equals(p.getSecondaryId())) {
								f = true;
								break;
							}
						if(!f)
							notFound.add(id);
					}
				}
			} catch (PlatformDataException e) {
				e.printStackTrace();
				// On a lookup failure the job ends with an error status, and nothing from this
				// branch is opened.
				notFound.addAll(searchIds);
				monitor.done();
				return new Status(IStatus.ERROR, getClass().getName(), "B\u0142\u0105d wyszukiwania " + objectTitle(getObjectClass()), e);
			}
		} else if(getObjectClass().equals(Request.class)) {
			monitor.subTask("Wyszukiwanie poszukuj\u0105cych");
			try {
				List<Request> bySecId = Platform5000UI.getDefault().getRequestDAO().getBySecondaryId(searchIds.toArray(new String[searchIds.size()]));
				found.addAll(bySecId);
				if(searchIds.size() != bySecId.size()) {
					for(String id: searchIds) {
						boolean f = false;
						for(Request r: bySecId)
							if(r.getSecondaryId().equals(id)) {
								f = true;
								break;
							}
						if(!f)
							notFound.add(id);
					}
				}
			} catch (PlatformDataException e) {
					e.printStackTrace();
					notFound.addAll(searchIds);
					monitor.done();
					return new Status(IStatus.ERROR, getClass().getName(), "B\u0142\u0105d wyszukiwania " + objectTitle(getObjectClass()), e);
			}
		} else if(getObjectClass().equals(Customer.class)) {
			monitor.subTask("Wyszukiwanie kontrahent\u00f3w");
			try {
				List<Customer> bySecId = Platform5000UI.getDefault().getCustomerDAO().getBySecondaryId(searchIds.toArray(new String[searchIds.size()]));
				found.addAll(bySecId);
				if(searchIds.size() != bySecId.size()) {
					for(String id: searchIds) {
						boolean f = false;
						for(Customer c: bySecId)
							if(id.equals(c.getSecondaryId())) {
								f = true;
								break;
							}
						if(!f)
							notFound.add(id);
					}
				}
			} catch (PlatformException e) {
				e.printStackTrace();
				notFound.addAll(searchIds);
				monitor.done();
				return new Status(IStatus.ERROR, getClass().getName(), "B\u0142\u0105d wyszukiwania " + objectTitle(getObjectClass()), e);
			}
		}
		
		
		
		// Opening uses asyncExec, so the open actions run on the UI thread while the job moves on.
		// found is final so the runnable can read it.
		if(found != null && found.size()>0 ) {
			monitor.subTask("Otwieranie znalezionych danych");
			Display.getDefault().asyncExec(new Runnable () {
				public void run() {
					for(Object o: found) {
						if(o instanceof Property)
							new PropertyOpenAction((Property)o).run();
						else if(o instanceof Request)
							new RequestOpenAction((Request)o).run();
						else if(o instanceof Customer)
							new CustomerOpenAction((Customer)o).run();
					}
				}
			});
		}
		
		monitor.done();
		if(notFound != null && notFound.size()>0) {
			// syncExec blocks the job until the warning is closed. The warning appears whenever
			// any id was missed, even if other ids were opened.
			Display.getDefault().syncExec(new Runnable () {
				public void run() {
					String ids = ArrayConvertUtils.arrayToString(notFound.toArray(new String[notFound.size()]), ", ");
					// The singular noun is used for exactly one missed id, and Plural picks the
					// form of "numer" from the count.
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Nie znaleziono " + objectTitle(getObjectClass(), notFound.size() > 1), "Nie znaleziono " + objectTitle(getObjectClass(), notFound.size() > 1) + " o " + Plural.get(notFound.size(), "numerze", "numerach", "numerach") + " " + ids + " lub brak uprawnie\u0144 do odczytu " + objectTitle(getObjectClass()) + ".");
				}
			});
		}
		// OK is returned even when ids were missed, since the warning has already reported them.
		return Status.OK_STATUS;
	}
	
	private String objectTitle(Class objectClass) {
		return objectTitle(objectClass, true);
	}
	
	/**
	 * multi true yields the plural form used in titles and counts. Any class other than the three
	 * known ones gets "danych".
	 */
	private String objectTitle(Class objectClass, boolean multi) {
		if(objectClass.equals(Property.class))
			return multi ? "ofert":"oferty";
		else if(objectClass.equals(Request.class)) 
			return multi ? "poszukuj\u0105cych":"poszukuj\u0105cy";
		else if(objectClass.equals(Customer.class)) 
			return multi ? "kontrahent\u00f3w":"kontrahenta";
		else 
			return "danych";
	}

	private String getSecondaryIds() {
		return secondaryIds;
	}

	private Class getObjectClass() {
		return objectClass;
	}

}
