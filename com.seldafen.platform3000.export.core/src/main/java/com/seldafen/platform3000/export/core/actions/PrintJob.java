/*
 * Background job that renders a print template for its properties into a new file under the
 * workspace export folder and records CRM events for the print. It then either opens the file with
 * its associated program or puts it into a desktop email message. run drives the steps in a fixed
 * order: usage stats, events, file, then open or send, checking for cancellation between them. The
 * file field is set by createFile and read later by the UI-thread runnables, so the open or send
 * step is reached only after createFile succeeds.
 */
package com.seldafen.platform3000.export.core.actions;

import com.seldafen.platform3000.export.core.utils.PrintFileUtils;
import com.seldafen.platform3000.model.CrmEvent;
import com.seldafen.platform3000.model.EmailClientTypeList;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.SmtpServerDefinition;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.utils.FileUtils;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.model.utils.PlatformEncrypter;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.jdesktop.common.DesktopEmail;

public class PrintJob extends Job {
	/**
	 * Supplies the properties, extension, request or customer link and the CRM activity and type
	 * settings used by every step.
	 */
	private PrintTemplate printTemplate;
	/**
	 * Chooses between sending and opening in run, and between the send and print activities for
	 * the CRM events.
	 */
	private boolean send = false;
	/**
	 * Recipient address; also written into the event result text when the template has neither a
	 * request nor a customer.
	 */
	private String email;
	/**
	 * Null until createFile assigns it; both UI runnables read it afterwards.
	 */
	private File file;
	
	/**
	 * 
	 * @param printTemplate
	 * @param send if true then send file by e-mail
	 * @param email
	 */
	public PrintJob(PrintTemplate printTemplate, boolean send, String email) {
		super("Tworzenie dokumentu");
		// A user job shows in the progress UI, and INTERACTIVE priority schedules it ahead of
		// longer background jobs.
		setUser(true);
		setPriority(Job.INTERACTIVE);
		this.printTemplate = printTemplate;
		this.send = send;
		this.email = email;
	}
	

	
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask ("Tworzenie dokumentu", IProgressMonitor.UNKNOWN);
		
		if(printTemplate == null) return Status.CANCEL_STATUS;
		// A template with no properties ends the job before stats, events or any file, because
		// both the file name and the events are built per property.
		if(printTemplate.getProperties() == null || printTemplate.getProperties().size() == 0) return Status.CANCEL_STATUS;
      
		if (monitor.isCanceled ()){
			return Status.CANCEL_STATUS;
		}
		
		//usage stats
		try {
			// A stats failure is only printed and never stops the print.
			Platform5000UI.getDefault().getUsageStatsDAO().put("print_type", printTemplate.getExtension().toLowerCase());
		} catch (Exception e) {
		    e.printStackTrace();
		}

		if (monitor.isCanceled ())
			return Status.CANCEL_STATUS;

		//utwórz zdarzenia
		monitor.subTask ("Zapisywanie zdarzeń");
		try {
			// An event failure is logged but the document is still created, so a print can exist
			// without its events.
			createEvents();
		} catch (Exception e) {
			Platform5000UI.getLog().error("print.events", "Błąd podczas tworzenia zdarzeń dla wydruków! "+e.getMessage(), e);
			e.printStackTrace();
		}
		
		if (monitor.isCanceled ())
			return Status.CANCEL_STATUS;
		
		//utworz plik
		monitor.subTask ("Tworzenie dokumentu");
		try {
			// A failure is logged and ends the job with an error, so the open or send step below
			// does not run.
			createFile();
		} catch (Exception e) {
			Platform5000UI.getLog().error("print.createFile", "Błąd podczas tworzenia dokumentu! "+e.getMessage(), e);
			e.printStackTrace();
			monitor.done();
			return new Status(IStatus.ERROR, PrintJob.class.getPackage().getName(), "Błąd podczas tworzenia dokumentu! "+e.getMessage(), e);
		}
		
		if (monitor.isCanceled ())
			return Status.CANCEL_STATUS;

		//wyślij plik  w mailu
		if(send){
			monitor.subTask ("Tworzenie nowej wiadomości z plikiem "+printTemplate.getExtension().toUpperCase()); 
			// syncExec runs the email call and any error dialog on the UI thread, and the job
			// waits until the runnable returns; errors are shown in a dialog and never change the
			// returned status.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						sendFile(file, email);
					} catch (Exception e) {
						e.printStackTrace();
						logError("print.send", "Błąd tworzenia nowej wiadomości z dołączonym plikiem "+file, e);
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", e.getMessage());
					}
				}
			});
		}else{ //otwórz plik
			monitor.subTask ("Otwieranie pliku "+printTemplate.getExtension().toUpperCase()); 
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						openFile(file);
					} catch (Exception e) {
						e.printStackTrace();
						logError("print.open", "Błąd otwierania pliku "+file, e);
						MessageDialog.openError(Display.getDefault().getActiveShell(), "Błąd", "Błąd otwierania pliku "+file+"!");
					}
				}
			});
		}
			
		// Reached after a normal run; the error path above calls done itself.
		monitor.done();
		return Status.OK_STATUS;
	}

	
	
	private void createFile() throws Exception{
	
        // The fields are fetched once and used both to build the file name and to print the
        // content, so the two stay consistent.
        Map<Integer, List<String>> printFields = Platform5000UI.getDefault().getPrintManager().getPrintFields(printTemplate.getProperties());
		//prepare file path
		String filePath = PrintFileUtils.getEmptyFilePath(Platform.getLocation()+"/export", printTemplate.getExtension().toLowerCase(), printTemplate.getProperties(), printFields);
		file = new File(filePath);
			
		//create directories if not exist
		new File(Platform.getLocation()+"/export").mkdirs();
			
			
		//create file
		try (FileOutputStream out = new FileOutputStream(file)) {
			Platform5000UI.getDefault().getPrintManager().print(out, printTemplate, printFields);
		}
	}
	
	private void createEvents() throws Exception{
		// Offline sessions skip event creation entirely.
		if(Platform5000UI.getDefault().isOffline()) return; 

		List<CrmEvent> events = new ArrayList<CrmEvent>();
		CrmEvent ce=null;
		
		// One event per property. The request link takes precedence over the customer, and the
		// recipient address is recorded only when neither is set.
		for(Property p: printTemplate.getProperties()){
			ce = new CrmEvent();
			ce.setCreatedBy(Platform5000UI.getDefault().getAgentData());
			ce.setCreatedDate(new Date());
			if(printTemplate.getRequest() != null){
				ce.setRequestId(printTemplate.getRequest().getId());
				ce.setRequestSecondaryId(printTemplate.getRequest().getSecondaryId());
				if(printTemplate.getRequest().getCustomer() != null){
					ce.setRequestOwner(printTemplate.getRequest().getCustomer());
				}
			}else if(printTemplate.getCustomer() != null){
				ce.setCustomer(printTemplate.getCustomer());
			}else if(send && !PlatformValidator.isEmpty(email)){
				ce.setResultDesc("Wysłane do: "+email);
			}
			
			if(p != null){
				ce.setPropertyId(p.getId());
				ce.setPropertySecondaryId(p.getSecondaryId());
				if(p.getCustomer() != null){
					ce.setPropertyOwner(p.getCustomer());
				}
				ce.setPropertyLocation(p.getLocation() != null ? p.getLocation() : null );
				ce.setPropertyRent(p.isRent());
				ce.setPropertySale(p.isSale());
				ce.setPropertyStreet(p.getStreet() != null ? p.getStreet() : null);
				ce.setPropertyTypeList(p.getAllTypes());
			}
			 
			// The same template yields a send activity or a print activity depending on send.
			ce.setActivity(send ? printTemplate.getCrmEventSendActivity() : printTemplate.getCrmEventPrintActivity());
			ce.setOwner(Platform5000UI.getDefault().getAgentData());
			ce.setAutomaticEvent(true);
			ce.setDate(new Date());
			ce.setType(printTemplate.getCrmEventType());
			ce.setDone(true);
			
			events.add(ce);
		}

		if(events.size() == 0) return;
		
		// Saving happens on a separate thread so the job does not wait for the DAO; a failure
		// there is only logged and never reaches run.
		new Thread(new Runnable() {
			public void run() {
				try {
					Platform5000UI.getDefault().getCrmEventDAO().put(events.<CrmEvent>toArray(new CrmEvent[events.size()]));				
				} catch (PlatformDataException e) {
					Platform5000UI.getLog().error("print.events", "Błąd podczas dodawanie zdarzeń dla wydruków! "+e.getMessage(), e);
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	
	private void openFile(File file) throws Exception{
		Program.launch(file.getAbsolutePath());
	}
	
	private void sendFile(File file, String to) throws Exception{
		// The client type read here later picks one of three delivery branches, and the other
		// preferences are read before the branch is chosen.
		String clientType = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email_client");
		String mailTemplate = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email.template");
		String charsetName = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email_charset_name");

		DesktopEmail de = new DesktopEmail(clientType);

		String subject = this.getSubject();
		de.setTo(to);
		de.setSubject(subject);
		
		//jako załącznik lub jako treść HTML
		if(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.email.send_html_as_attachment") || !FileUtils.hasExtension(file, new String[]{"html"})){
			de.setAttachment(file);
			de.setBody(mailTemplate);
		}else{
			de.setHtmlMode(true);
			de.setBody(FileUtils.readFile(file));	
		}
		
		//zależne od klienta windows/thunderbird/smtp 
		if(EmailClientTypeList.SMTP.getId().equals(clientType)){
			// In the SMTP branch the stored username and password are decrypted first, and the
			// sender is the session agent's email.
			PlatformEncrypter encrypter = new PlatformEncrypter("");
			
			String smtpHost = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_host");
			String smtpAuth = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_auth");
			String smtpPort = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_port");
			String smtpUsername = encrypter.decrypt(Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_username"));
			String smtpPassword =  encrypter.decrypt(Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_password"));
			String starttlsEnabled = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_starttls_enabled");
			String ssl = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.smtp_ssl");
			
			
			
			//SMTP
			de.setFrom(Platform5000UI.getSession().getAgentData().getEmail());
			de.setSendCopyToSender(Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.email.send_copy_to_sender"));
			de.setServerDefiniton(new SmtpServerDefinition(smtpHost, smtpAuth, smtpUsername, smtpPassword, smtpPort, starttlsEnabled, ssl));
		}else if(EmailClientTypeList.THUNDERBIRD.getId().equals(clientType)){
			// For this client type only its executable path from preferences is set.
			de.setThunderbirdLocation(Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.email.thunderbird.path"));	
		}else{
			// The charset preference is applied only for the default client on win32.
			if(Platform.getOS().equals("win32")){
				de.setCharsetName(charsetName);
			}	
		}
		
		
	
		// Delivers or opens the message through the chosen client once every setting above is in
		// place.
		de.run();     		
	}
	
	private void logError(String cat, String message, Exception e){
		// A logging failure is caught here so that, inside the UI runnables, the error dialog
		// still opens.
		try {
			Platform5000UI.getLog().error(cat, message, e);
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
	}

	
	/**
	 * 
	 * Pobierz tytuł wiadomości email. Brane z ustawień. 
	 * @return
	 */
	protected String getSubject(){
		
		// The preference selects the subject. With the property-id choice the result is "Oferty: "
		// followed by the secondary ids joined with ", ", e.g. "Oferty: A1, B2". The manual choice
		// returns the stored text, and any other value gives an empty subject.
		String emailChoice = Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.template_email_subject");
		
		if("com.seldafen.rcp.template_subject_property_id".equals(emailChoice) &&  printTemplate !=  null &&  printTemplate.getProperties() !=  null){
			List<String> ids = new ArrayList<String>();
			for(Property p: printTemplate.getProperties()){
				ids.add(p.getSecondaryId());
			}
			return "Oferty: "+ListConvertUtils.implode(", ", ids, "");
		}else if("com.seldafen.rcp.template_subject_manual".equals(emailChoice)){
			return Platform5000UI.getDefault().getUserPreferenceStore().getString("com.seldafen.rcp.template_subject_manual_text");
		}
		
		return "";
	}
	
}
