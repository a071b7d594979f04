/*
 * Background job that reads offers from an XML stream and copies them into the local stores. run
 * first sets up an offer file parser with offer types, a dictionary, a location service and an
 * agent resolver, and parses the stream. It then wraps the parser in file-backed property and
 * request DAOs and walks their headers. Each property and request gets placeholder contacts, a
 * default location and minimum prices or price ranges where needed, is matched to an existing
 * record by source, agency login and original id, and is imported. A failure is recorded for that
 * item and the loop goes on, and callers read the counters, id maps and message lists after the
 * run.
 */
package com.seldafen.platform3000.importer.core.sandbox;

import com.seldafen.platform3000.importer.core.file.TranslateAgentManager;
import com.seldafen.platform3000.importer.core.file.TranslateDictionaryManager;
import com.seldafen.platform3000.importer.core.file.TranslateLocationDAO;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyDescription;
import com.seldafen.platform3000.model.PropertyDetails;
import com.seldafen.platform3000.model.PropertyDetails2;
import com.seldafen.platform3000.model.PropertyRoomsDescription;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.interfaces.IPropertiesDAO;
import com.seldafen.platform3000.model.interfaces.IRequestDAO;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.interfaces.PropertyParametrs;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.model.xml.IAgentResolver;
import com.seldafen.platform3000.model.xml.OfferFileParser;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.offline.FilePropertiesDAO;
import com.seldafen.platform3000.rcp.offline.FileRequestDAO;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Job that parses an offer XML stream, normalises each property and request, imports them
 * through the local property and request DAOs, and records per-item errors and warnings instead of stopping the
 * run.
 */
public class ConvertXmlToFileJob extends Job{

	private File xmlFile;
	private InputStream input;
	/**
	 * Successful imports of properties and requests together, read by getCount and by the summary.
	 */
	private int count = 0;
	/**
	 * Number of items whose import threw, shown in the summary.
	 */
	private int error = 0;
	/**
	 * One line per failed item: the offer title followed by the exception message.
	 */
	private List<String> errorList = new ArrayList<String>();
	/**
	 * Lines describing defaults the job filled in for items that were still imported.
	 */
	private List<String> warningList = new ArrayList<String>();
	/**
	 * Maps the id a property had in the file to the id the local store gave it, for file ids above
	 * zero; for example, file id 17 saved as 405 is stored as 17 -> 405.
	 */
	private Map<Integer,Integer> propertyImportResult = new HashMap<Integer,Integer>();
	/**
	 * Same mapping as for properties, filled from the request loop.
	 */
	private Map<Integer,Integer> requestImportResult = new HashMap<Integer, Integer>();
	/**
	 * Optional resolver set by the caller; when null, run builds one from the client's agent list.
	 */
	private IAgentResolver agentResolver = null;
	/**
	 * When true, run ends by calling displaySummary.
	 */
	private boolean showSummary = true;
	
	/**
	 * Marked as user-initiated so progress is shown to the user; the input stays null until
	 * setInput is called, which must happen before the job runs.
	 */
	public ConvertXmlToFileJob() {
		super("Import ofert z pliku xml");
		setPriority(Job.LONG);
		setUser(true);
	}
	
	/**
	 * Takes its stream up front but, unlike the no-argument constructor, does not mark the job as
	 * user-initiated.
	 */
	public ConvertXmlToFileJob(InputStream input) {
		super("Import ofert z pliku xml");
		setPriority(Job.LONG);
		this.input = input;
	}
	
	
	/**
	 * 
	 * @param input
	 */
	public void setInput (InputStream input){
		this.input = input;
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected IStatus run(IProgressMonitor monitor) {
		
		// The first phase has no known length, so the task starts as indeterminate.
		monitor.beginTask("Import danych",IProgressMonitor.UNKNOWN);
		
		
		monitor.setTaskName("Wczytanie danych o ofertach");
		try {
			if (monitor.isCanceled()) return Status.CANCEL_STATUS;
			
			// Only count is reset here; error, the id maps and the message lists keep whatever an
			// earlier run on this instance left in them.
			count = 0;
			OfferFileParser parser = new OfferFileParser(input);
			
			parser.setTypes(Platform5000UI.getDefault().getOfferTypes());
			
			TranslateDictionaryManager dictionaryManager = new TranslateDictionaryManager(Platform5000UI.getDefault().getDictionaryManagerService());
			parser.setDictionary(dictionaryManager);
			
			TranslateLocationDAO locationDAO = new TranslateLocationDAO(Platform5000UI.getDefault().getLocationDAO());
        	parser.setLocationService(locationDAO);
        	
        	// An injected resolver takes precedence over one built from the client's agent list.
        	if (getAgentResolver() != null){
        		parser.setAgentResolver(getAgentResolver());
        	} else {
        		TranslateAgentManager agentResolver = new TranslateAgentManager();
        		agentResolver.setAgentList(Platform5000UI.getDefault().getAgentList());
        		parser.setAgentResolver(agentResolver);
        	}
        	
        	// Parsing finishes before any import, so a parse failure never reaches the item loops
        	// and ends in the outer catch with an ERROR status.
        	parser.parse();
        	if (monitor.isCanceled()) return Status.CANCEL_STATUS;
        	
        	
        	// Both file DAOs read from the already parsed data, while the local DAOs write into
        	// the client's own stores.
        	FilePropertiesDAO propertiesDAO = new FilePropertiesDAO(parser);
			FileRequestDAO requestDAO = new FileRequestDAO(parser);
			IPropertiesDAO localPropertiesDAO = Platform5000UI.getDefault().getPropertyDAO();
			IRequestDAO localRequestDAO = Platform5000UI.getDefault().getRequestDAO();
			
			// Ends the indeterminate phase so the monitor can restart with a known total of one
			// unit per property and request.
			monitor.done();
			List<Property> propertiesFromFile = propertiesDAO.getHeaders();
			List<Request> requestsFromFile = requestDAO.getHeaders();
			
			monitor.beginTask("Import danych", propertiesFromFile.size() + requestsFromFile.size());
			
			for (Iterator<Property> iterator = propertiesFromFile.iterator(); iterator.hasNext();) {
				Property p = iterator.next();
				// Cancelling stops this loop, and the request loop stops on its own check, but the
				// summary is still shown and run returns OK.
				if (monitor.isCanceled()) break;
				// The number shown is count+1, and count grows only on successful imports, so it
				// is the number of the next successful item rather than the loop position.
				monitor.setTaskName("Import oferty " + (count+1) + " z " + propertiesFromFile.size());
				// All four parameter records are fetched by the file id before that id is changed
				// below; details and description are used without a null check, so if either is
				// missing the exception is caught and the property counts as an error.
				PropertyDetails details = (PropertyDetails)propertiesDAO.getById(PropertyParametrs.DETAILS,p.getId());
				PropertyDetails2 details2 = (PropertyDetails2)propertiesDAO.getById(PropertyParametrs.DETAILS2,p.getId());
				PropertyDescription description = (PropertyDescription)propertiesDAO.getById(PropertyParametrs.DESCRIPTION,p.getId());
				PropertyRoomsDescription roomsDescription = (PropertyRoomsDescription)propertiesDAO.getById(PropertyParametrs.ROOMDESCRIPTION,p.getId());
				int oldid = 0;
				
				try {
					oldid=p.getId();
				
					// A missing customer, a missing main employee or an employee without a surname
					// is replaced by a placeholder employee, using the first listed employee as
					// main employee when one exists; an empty first name gets a placeholder name.
					if (p.getCustomer() == null){
						Customer c = new Customer(0);
						c.setMainEmploye(new Employe("Brak","Danych",""));
						p.setCustomer(c);
					}
	
					if (p.getCustomer().getMainEmploye() == null) {
						if (p.getCustomer().getEmployes() != null && p.getCustomer().getEmployes().size()>0){
							p.getCustomer().setMainEmploye(p.getCustomer().getEmployes().get(0));
						} else {
							p.getCustomer().setMainEmploye(new Employe("Brak","Danych",""));
						}
					}
					if (p.getCustomer().getMainEmploye().getSurname() == null || "".equals(p.getCustomer().getMainEmploye().getSurname())){
						p.getCustomer().setMainEmploye(new Employe("Brak","Danych",""));
					}
					
					if (p.getCustomer().getMainEmploye().getName() == null || "".equals(p.getCustomer().getMainEmploye().getName())){
						p.getCustomer().getMainEmploye().setName("Brak!");
					}
	
					// The customer id from the file is dropped, so the import creates a new
					// customer unless the original-id match below supplies the local one.
					if (p.getCustomer().getId() != 0) {
						p.getCustomer().setId(0);					
					}
					
					// Without a location the client default is used and a warning recorded; if
					// there is no default, or it is the root location, the property fails instead.
					if (p.getLocation() == null){
						Location dl = Platform5000UI.getDefault().getDefalutLocation();
						if (dl == null || Platform5000UI.getDefault().getLocationDAO().getRootLocation().equals(dl)){
							warningList.remove(p);
							throw new PlatformDataException("Brak przypisanej prawid\u0142owej lokalizacji");
						}
						
						warningList.add(new OfferTitle(p).toString() + " - Brak przypisanej prawid\u0142owej lokalizacji - ustawiona domy\u015blna");
						p.setLocation(dl);
					}
					
					
					// A sale offer with no price or a zero price gets 1 in PLN and a warning; rent
					// is checked separately below, so an offer that is both can get two warnings.
					if (p.isSale() && (p.getSalePrice() == null || p.getSalePrice().getValue() == 0)){
						warningList.add(new OfferTitle(p).toString() + " - Brak prawid\u0142owej ceny sprzeda\u017cy oferty - ustawiona na 1 PLN");
						p.setSalePrice(new Price(1,new Currency("PLN",1)));
					}
					
					if (p.isRent() && (p.getRentPrice() == null || p.getRentPrice().getValue() == 0)){
						warningList.add(new OfferTitle(p).toString() + " - Brak prawid\u0142owej ceny sprzeda\u017cy wynajmu - ustawiona na 1 PLN");
						p.setRentPrice(new Price(1,new Currency("PLN",1)));
					}
					
					// Id 0 asks the store for a new record; it stays 0 unless the lookup below
					// finds an existing one.
					p.setId(0);
					
					// The lookup runs only when source, agency login and original id are all
					// non-empty; a lookup failure is printed and treated as no match, so the
					// property is imported as new.
					if (p.getOfferSource() != null && !"".equals(p.getOfferSource()) && p.getSourceAgencyLogin() != null && !"".equals(p.getSourceAgencyLogin()) && p.getOryginalId() != null && !"".equals(p.getOryginalId())){
						Property byOryginalId = null;
						try {
							byOryginalId = localPropertiesDAO.getByOryginalId(p.getOfferSource(), p.getSourceAgencyLogin(), p.getOryginalId());
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
						
						// On a match the property, its customer and, when both sides have one, the
						// customer address take the existing ids, so the import updates that
						// record instead of adding another.
						if (byOryginalId != null){
							p.setId(byOryginalId.getId());
							p.getCustomer().setId(byOryginalId.getCustomer().getId());
							if (p.getCustomer().getAddress() != null && byOryginalId.getCustomer().getAddress() != null){
								p.getCustomer().getAddress().setId(byOryginalId.getCustomer().getAddress().getId());
							}
						}
					}
					
					// A returned id of 0 counts as a save failure for this property.
					int id = localPropertiesDAO.importProperty(p);
					if (id == 0){
						// The file id is restored before throwing so the error line names the
						// offer as it appeared in the file.
						p.setId(oldid);
						throw new PlatformDataException("B\u0142\u0105d zapisywania oferty");
					}
					p.setId(id);
					// The parameter records are linked to the new local id before being saved
					// together; details2 and roomsDescription may be null and are passed as such.
					details.setOfferId(id);
					description.setOfferId(id);
					if (details2 != null) details2.setOfferId(id);
					if (roomsDescription != null) roomsDescription.setOfferId(id);
					localPropertiesDAO.put(new OfferParametrs[]{details, description, details2, roomsDescription});
					// Only positive file ids enter the result map; a property whose file id was 0
					// is imported but not mapped.
					if (oldid > 0)
						propertyImportResult.put(oldid, p.getId());
					
					count++;
				} catch (Exception ex){
					
					// Any exception from the steps above lands here, and restoring the file id
					// makes OfferTitle describe the file entry.
					p.setId(oldid);
					errorList.add(new OfferTitle(p).toString() + " - " + ex.getMessage());
					
					error++;
					ex.printStackTrace();
				} 
				
				// Every property advances the monitor by one unit, whether it succeeded or failed.
				monitor.worked(1);
				
			}
	
			// rcount counts successful requests for the task label, while count keeps adding to
			// the total begun by the properties.
			int rcount = 0;
			for (Iterator<Request> iterator = requestsFromFile.iterator(); iterator.hasNext();) {
				Request r = iterator.next();
				// oldid is read before the try so the catch can always restore it.
				int oldid = r.getId();
				try {
					if (monitor.isCanceled()) break;

					monitor.setTaskName("Import poszukuj\u0105cego " + (rcount+1) + " z " + requestsFromFile.size());

					if (r.getCustomer() == null){
						Customer c = new Customer(0);
						c.setMainEmploye(new Employe("Brak","Danych",""));
						r.setCustomer(c);
					}
	
					if (r.getCustomer().getMainEmploye() == null) {
						if (r.getCustomer().getEmployes() != null && r.getCustomer().getEmployes().size()>0){
							r.getCustomer().setMainEmploye(r.getCustomer().getEmployes().get(0));
						} else {
							r.getCustomer().setMainEmploye(new Employe("Brak","Danych",""));
						}
					}
					if (r.getCustomer().getMainEmploye().getSurname() == null || "".equals(r.getCustomer().getMainEmploye().getSurname())){
						r.getCustomer().setMainEmploye(new Employe("Brak","Danych",""));
					}
					
					if (r.getCustomer().getMainEmploye().getName() == null || "".equals(r.getCustomer().getMainEmploye().getName())){
						r.getCustomer().getMainEmploye().setName("Brak!");
					}
	
					// A range is filled only when both bounds are null, set to 1 to 99 in the
					// default currency; if one bound is set, the request is left unchanged.
					if (r.isSale() && r.getSalePriceFrom()==null && r.getSalePriceTo()==null){
						r.setSalePriceFrom(new Price(1,ICurrencyManager.DEFAULT));
						r.setSalePriceTo(new Price(99,ICurrencyManager.DEFAULT));
						
						warningList.add(new OfferTitle(r).toString() + " - Brak przypisanego zakresu cen dla kontrahenta");
					}
					
					if (r.isRent() && r.getRentPriceFrom()==null && r.getRentPriceTo()==null ){
						r.setRentPriceFrom(new Price(1,ICurrencyManager.DEFAULT));
						r.setRentPriceTo(new Price(99,ICurrencyManager.DEFAULT));
						
						warningList.add(new OfferTitle(r).toString() + " - Brak przypisanego zakresu cen dla kontrahenta");
					}
	
					r.setId(0);
					
					// Same matching rule as for properties; a PlatformDataException from the
					// lookup skips the id copying, so the request is imported as new.
					if (r.getOfferSource() != null && !"".equals(r.getOfferSource()) && r.getSourceAgencyLogin() != null && !"".equals(r.getSourceAgencyLogin()) && r.getOryginalId() != null && !"".equals(r.getOryginalId())){
						try {
							Request byOryginalId = localRequestDAO.getByOryginalId(r.getOfferSource(), r.getSourceAgencyLogin(), r.getOryginalId());
							
							if (byOryginalId != null){
								r.setId(byOryginalId.getId());
								r.getCustomer().setId(byOryginalId.getCustomer().getId());
								if (r.getCustomer().getAddress() != null && byOryginalId.getCustomer().getAddress() != null){
									r.getCustomer().getAddress().setId(byOryginalId.getCustomer().getAddress().getId());
								}
							}
						} catch (PlatformDataException e) {
							e.printStackTrace();
						}
					}
					
					// As with properties, an id of 0 from the store is treated as a failed save.
					int id = localRequestDAO.importRequest(r);
					if (id == 0){
						r.setId(oldid);
						throw new PlatformDataException("B\u0142\u0105d zapisywania danych kontrahenta");
					}
					
					if (oldid > 0)
						requestImportResult.put(oldid, r.getId());

					count++;rcount++;
				} catch (Exception ex){
					ex.printStackTrace();
					
					r.setId(oldid);
					// A null message becomes the text "null" through String.valueOf and then an
					// empty string through replace, which also removes that word from any other
					// message.
					errorList.add(new OfferTitle(r).toString() + " " + String.valueOf(ex.getMessage()).replace("null", ""));
					
					error++;
				} 
				monitor.worked(1);

			}
	
			// The summary runs inside the try, so an exception thrown while showing it yields an
			// ERROR status even though items were imported.
			if (isShowSummary()) displaySummary();
		} catch (Exception e){
			e.printStackTrace();
			monitor.done();
			// Reached for failures outside the per-item handlers, such as parser setup or parsing,
			// and no summary is shown then.
			return new Status(IStatus.ERROR, getClass().getName(), e.getMessage(), e);
		}
		
        monitor.done();
        
		return Status.OK_STATUS;
	}



	/**
	 * Returns the field itself, which is filled during run.
	 */
	public Map<Integer, Integer> getPropertyImportResult() {
		return propertyImportResult;
	}
	
	public Map<Integer, Integer> getRequestImportResult() {
		return requestImportResult;
	}
	
	/**
	 * Only the number of warnings is exposed; their texts appear only in the summary dialog.
	 */
	public int getWarnings() {
		return warningList.size();
	}
	
	
	public int getCount() {
		return count;
	}
	
	public int getError() {
		return error;
	}

	/**
	 * Runs the import on the calling thread with the given monitor and drops the returned status;
	 * callers read the counters instead.
	 */
	public void exec(IProgressMonitor monitor){
		run(monitor);
	}

	
	public IAgentResolver getAgentResolver() {
		return agentResolver;
	}

	public void setAgentResolver(IAgentResolver agentResolver) {
		this.agentResolver = agentResolver;
	}

	
	public boolean isShowSummary() {
		return showSummary;
	}

	
	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}


	
	/**
	 * Both dialogs go through syncExec, so a job thread waits until the user closes them. The
	 * detail dialog appears only when there are errors or warnings. The closing message appears
	 * only when at least one item failed or was imported, and the offer selection is reset either
	 * way.
	 */
	public void displaySummary(){
		if (errorList.size() + warningList.size() > 0){
			Display.getDefault().syncExec(new Runnable(){
			
				public void run() {
					try {
						ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
						d.setDialogTitle("B\u0142\u0119dnie zaimportowane oferty");
						// The description gives the error count followed by one of three wordings
						// passed to Plural.get with that count.
						d.setDescription(errorList.size() + " " + Plural.get(errorList.size(), "oferta nie zosta\u0142a  poprawnie zaimportowana.","oferty nie zosta\u0142y poprawnie zaimportowane.","ofert nie zosta\u0142o poprawnie zaimportowanych."));
						d.setWarnings(warningList);
						d.setErrors(errorList);
						d.open();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			
		}
		
		Display.getDefault().syncExec(new Runnable(){
			
			public void run() {
				
				// Failures take precedence: with any error the warning reports both the imported
				// and the failed counts, and with no errors and no imports no message is shown.
				if (getError() > 0)
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),
							"Import zako\u0144czony", "Import " + getCount() + " " + Plural.get(getCount(), "oferty","ofert","ofert") + " zako\u0144czony pomy\u015blnie. " + getError() + " " + Plural.get(getError(), "oferta","oferty","ofert") + " nie zosta\u0142o wczytanych ze wzgl\u0119du na b\u0142\u0119dy.");
				else if (getCount() > 0)
					MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						"Import zako\u0144czony", "Import " + getCount() + " " + Plural.get(getCount(), "oferty","ofert","ofert") + " zako\u0144czony pomy\u015blnie.");
				
				// Runs after any message is closed, whatever the counts.
				Platform5000UI.getDefault().setOfferSelection(new OfferTypeSelection(new OfferType(1, 1), true,false));

			
			}
			
		});
		
	}
	

}
