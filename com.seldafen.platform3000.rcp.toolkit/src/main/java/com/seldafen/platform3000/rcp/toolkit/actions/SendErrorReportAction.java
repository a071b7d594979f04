/*
 * Workbench action that lets the user file a bug report or a remark with the issue tracker web
 * service. run opens SendErrorReportDialog preloaded with the stored message, the exception and
 * the server name preference. On OK, it switches the service to a trust store copied into the
 * workspace and looks up the project, severity and priority references. It then builds a summary
 * and a multi-line description from the session's agency and agent, fills three custom fields,
 * adds the issue, restores the trust store and shows the returned issue number. Any failure is
 * logged, the trust store is restored if it was switched, and a warning is shown.
 */
package com.seldafen.platform3000.rcp.toolkit.actions;

import biz.futureware.mantis.rpc.soap.client.CustomFieldValueForIssueData;
import biz.futureware.mantis.rpc.soap.client.IssueData;
import biz.futureware.mantis.rpc.soap.client.ObjectRef;

import com.seldafen.platform3000.model.Agency;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.SendErrorReportDialog;
import com.seldafen.webservices.MantisConnectWebservice;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Akcja wysylki raportu.
 * 
 */
public class SendErrorReportAction extends Action {

	/** Logger. */
	protected final Log log = LogFactory.getLog(getClass());
	
	/** Blad systemu. */
	private Throwable exception;

	/**
	 * Starts empty rather than null, so the dialog and the debug log receive text even when no
	 * message was set.
	 */
	private String message = "";
	
	/**
	 * This field is reached only through its getter and setter; run takes the user's text from the
	 * dialog instead.
	 */
	private String userMessage = "";
	
	public SendErrorReportAction(){
		init();
	}
	
	public SendErrorReportAction(String message, Exception ex){
		init();
		setMessage(message);
		setException(ex);
	}
	
	private void init(){
		// The id and the action definition id are the same string, which links this action to the
		// command of that id for key bindings.
		setId("com.seldafen.senderrorreport");
		setActionDefinitionId("com.seldafen.senderrorreport");
		setText("Wyślij raport o błędach");
	}
	
	public void run(){
		SendErrorReportDialog dialog = 
			new SendErrorReportDialog(Display.getDefault().getActiveShell(), getMessage(), getException());

		// The server name preference is passed to the dialog only when it is non-empty, with a
		// trailing slash added if missing, so "host/app" becomes "host/app/".
		String serverName = PlatformUI.getPreferenceStore().getString("com.seldafen.rcp.serwername");
		if ((serverName != null) && (!"".equals(serverName))){
			if (!serverName.endsWith("/")){
				serverName += "/";
			}
			dialog.setServerName(serverName);
		}
		
		// Nothing is sent when the dialog is cancelled.
		if (dialog.open() == Dialog.OK){
			log.debug("Wysłanie zgłoszenia " + dialog.getUserMessage() + " " + getMessage());
			// The flag is true only between a successful switch and the restore. A failure while
			// copying or switching leaves it false, so the catch does not restore a store that was
			// never replaced.
			boolean trustStoreSwitched = false;
			try {
				// The trust store is copied into the workspace and the service switched to it
				// before the first remote call; restoreMantisTrustStore below switches it back
				// after the issue is added, or in the catch when sending fails.
				File trustStorePath = new File(Platform.getLocation() + "/mccerts");
				MantisConnectWebservice.getInstance().copyTrustStore(trustStorePath);				
				
				MantisConnectWebservice.getInstance().setMantisTrustStore(trustStorePath);
				trustStoreSwitched = true;
				
				// The project is looked up by a fixed id, and its id is reused below to request
				// the custom fields.
				ObjectRef project = MantisConnectWebservice.getInstance().getProjectRefById(new BigInteger("311"));
				ObjectRef severity = null;
				ObjectRef priority = null;
				String category = null;
				
				// Any error type other than "bug" is filed as a remark with a different severity
				// id; the priority id is the same for both.
				if ("bug".equals(dialog.getErrorType())){
					category = "błąd";
					severity = MantisConnectWebservice.getInstance().getSeverityRefById(new BigInteger("60"));
					priority = MantisConnectWebservice.getInstance().getPriorityRefById(new BigInteger("30"));
				} else {
					category = "uwagi";
					severity = MantisConnectWebservice.getInstance().getSeverityRefById(new BigInteger("10"));
					priority = MantisConnectWebservice.getInstance().getPriorityRefById(new BigInteger("30"));
				}
				
				// Neither object is checked for null; a missing agency or agent throws inside this
				// try and ends in the warning below.
				Agency agency = Platform5000UI.getSession().getAgencyData();
				Agent agent = Platform5000UI.getSession().getAgentData();
				
				String osName = System.getProperty("os.name");
				// Joins architecture and version with " / ", for example "amd64 / 10.0". An empty
				// architecture leaves " / 10.0", and an empty version leaves "amd64".
				String osBuild = (!"".equals(System.getProperty("os.arch")) ? System.getProperty("os.arch") : "") +
						(!"".equals(System.getProperty("os.version")) ? (" / " + System.getProperty("os.version")) : "");

				// Requests the custom fields with ids 2, 6 and 19 for this project. The loop below
				// matches each returned field by id. A null result skips the filling, and the
				// issue then carries no custom fields.
				CustomFieldValueForIssueData[] customFields = 
					MantisConnectWebservice.getInstance().getCustomFields(
							project.getId(), new BigInteger[]{new BigInteger("2"), new BigInteger("6"), new BigInteger("19")});
						
				// After a fixed tag, the summary holds the agency and agent in brackets and then
				// the user's short text; for agency "X", agent "Y" and text "crash" this gives
				// "[X/Y] crash".
				StringBuffer summary = new StringBuffer();
				summary.append("{www.product-portal.example} [");
				summary.append(agency.getName());
				summary.append("/");
				summary.append(agent.toString());
				summary.append("] ");
				
				summary.append(dialog.getUserMessage());

				StringBuffer description = new StringBuffer();
				description.append("Wersja programu: ");
				// The edition line names the first edition found in the order light, standard,
				// otherwise professional. It then adds that edition's Bundle-Version header, but
				// only when the bundle and its headers exist.
				if (Platform5000UI.getDefault().isLightInstalled()){
					description.append("Agencja3000 Light ");
					if (Platform.getBundle("com.seldafen.agencja3000.light") != null && Platform.getBundle("com.seldafen.agencja3000.light").getHeaders() != null){
						description.append(Platform.getBundle("com.seldafen.agencja3000.light").getHeaders().get("Bundle-Version"));
					}
				} else if (Platform5000UI.getDefault().isStandardInstalled()){
					description.append("Agencja3000 Standard ");
					if (Platform.getBundle("com.seldafen.agencja3000.standard") != null && Platform.getBundle("com.seldafen.agencja3000.standard").getHeaders() != null){
						description.append(Platform.getBundle("com.seldafen.agencja3000.standard").getHeaders().get("Bundle-Version"));
					}
				} else {
					description.append("Agencja3000 Professional ");
					if (Platform.getBundle("com.seldafen.agencja3000.pro") != null && Platform.getBundle("com.seldafen.agencja3000.pro").getHeaders() != null){
						description.append(Platform.getBundle("com.seldafen.agencja3000.pro").getHeaders().get("Bundle-Version"));
					}
				}
				description.append("\n");
				description.append("Zgłaszający: ");
				description.append(agent.toString());
				description.append(" [e-mail ");
				description.append(agent.getEmail());
				// Phone and mobile numbers are added only when they are non-null and non-empty,
				// while the e-mail is always written; agency phones below follow the same rule.
				if (agent.getPhone() != null && !"".equals(agent.getPhone())){
					description.append(", telefon ");
					description.append(agent.getPhone());
				}
				if (agent.getMobile() != null && !"".equals(agent.getMobile())){
					description.append(", komórka ");
					description.append(agent.getMobile());
				}
				description.append("]\n");
				description.append("Agencja: ");
				description.append(agency.getName());
				description.append(" [e-mail ");
				description.append(agent.getEmail());
				if (agency.getPhones() != null && !"".equals(agency.getPhones())){
					description.append(", telefony ");
					description.append(agency.getPhones());
				}
				description.append("]\n\n");
				description.append("Krótki opis zgłaszanej sugestii lub błędu:\n");
				description.append("-----------------------------------------------------\n");
				description.append(dialog.getUserMessage());
				description.append("\n\n");
				description.append("Szczegółowy opis zgłoszenia:\n");
				description.append("-----------------------------------------------------\n");
				description.append(dialog.getDescriptionMessage());
				
				// Returned fields with any other id keep the value the service gave them.
				if (customFields != null){
					for (int i = 0; i < customFields.length; i++){
						if (customFields[i].getField().getId().equals(new BigInteger("2"))){
							// login biura ofertynet.pl
							customFields[i].setValue(agency.getOfertynetLogin()); 
						} else if (customFields[i].getField().getId().equals(new BigInteger("6"))){
							// nazwa pracownika
							customFields[i].setValue(agent.toString());
						} else if (customFields[i].getField().getId().equals(new BigInteger("19"))){
							// login aplikacji
							customFields[i].setValue(agency.getLogin());
						}
					}
				}
				
				IssueData issue = new IssueData();
				issue.setProject(project);
				issue.setSeverity(severity);
				issue.setPriority(priority);
				issue.setCategory(category);
				issue.setSummary(summary.toString());
				issue.setDescription(description.toString());
				issue.setOs(osName);
				issue.setOs_build(osBuild);
				issue.setCustom_fields(customFields);
				
				// addIssue returns the new issue's number, which is shown in the confirmation
				// below.
				BigInteger issueId = MantisConnectWebservice.getInstance().addIssue(issue);

				// The flag is cleared before restoring, so that if the restore itself throws, the
				// catch does not restore a second time.
				trustStoreSwitched = false;
				MantisConnectWebservice.getInstance().restoreMantisTrustStore();
				
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
						"Dodawanie zgłoszenia", "Dziękujemy za wysłanie zgłoszenia!\nTwoje zgłoszenie zostało zapisane pod numerem " + issueId + ".");
			} catch (Exception e){
				e.printStackTrace();
				// A failed restore is only logged, so the user still sees the warning.
				if (trustStoreSwitched){
					try {
						MantisConnectWebservice.getInstance().restoreMantisTrustStore();
					} catch (Exception re){
						re.printStackTrace();
					}
				}
				MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
						"Dodawanie zgłoszenia", "Błąd wysyłania zgłoszenia, prosimy spróbować później!");
			}
		}
		
	}
	
	public Throwable getException() {
		return exception;
	}


	public void setException(Throwable exception) {
		this.exception = exception;
	}


	public String getMessage() {
		return message;
	}


	public void setMessage(String message) {
		this.message = message;
	}


	public String getUserMessage() {
		return userMessage;
	}


	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}


	/**
	 * The progress service runs the runnable off the UI thread and blocks the caller under a busy
	 * cursor. The runnable hands the whole dialog-and-send flow back to the UI thread through
	 * syncExec, so this method returns only after the report flow ends. Interruption and wrapped
	 * failures are only logged.
	 */
	public static void sendErrorReport(String message, Exception ex){
		final SendErrorReportAction action = new SendErrorReportAction();
		action.setMessage(message);
		action.setException(ex);
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					Display.getDefault().syncExec(new Runnable(){
						public void run() {
							action.run();
						}});
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
