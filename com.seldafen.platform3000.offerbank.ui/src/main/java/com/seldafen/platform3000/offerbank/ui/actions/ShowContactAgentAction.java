/*
 * Fetches the contact details of the agent behind an imported offer from its offer bank source and
 * shows them in a small HTML dialog. setProperty picks the source from the property's offer
 * source, sets the label and enables the action only for an ImportedProperty. run() schedules a
 * user-visible background job that queries the source and builds the HTML. Every dialog is opened
 * through Display.asyncExec because the job runs off the UI thread.
 */
package com.seldafen.platform3000.offerbank.ui.actions;

import com.seldafen.agencja3000.common.ui.actions.PropertyAction;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.OfferBankAgent;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.HtmlDialog;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ShowContactAgentAction extends PropertyAction implements Runnable {
	
	/**
	 * Serves both as the action id and as the command definition id.
	 */
	public static final String ID = "com.seldafen.offerbank.showContactAgent";
	
	/**
	 * Source queried for the agent data. It is set by the constructor, by setProperty or by the
	 * setter, and run() does nothing while it is null.
	 */
	private IOfferBankSource offerBankSource;
	
	public ShowContactAgentAction() {
		init();
	}

	public ShowContactAgentAction(IOfferBankSource offerBankSource, Property property) {
		super(property);
		this.offerBankSource = offerBankSource;
		// init() runs last, so its setEnabled(true) is the enablement this constructor leaves.
		init();
	}
	
	private void init() {
		setEnabled(true);
		setText("Podgl\u0105d danych agenta prowadz\u0105cego");
		setToolTipText("Poka\u017c dane agenta prowadz\u0105cego oryginaln\u0105 ofert\u0119");
		setImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/customer.png"));
		setId(ID);
		setActionDefinitionId(ID);
	}

	public IOfferBankSource getOfferBankSource() {
		return offerBankSource;
	}

	public void setOfferBankSource(IOfferBankSource offerBankSource) {
		this.offerBankSource = offerBankSource;
	}
	
	public void setProperty(Property property) {
		super.setProperty(property);
		// Requires a non-null property. Without an offer source, the previous source and label are
		// kept.
		if (property.getOfferSource() != null) {
			setOfferBankSource(OfferBank.getInstance().getOfferBankSource(property.getOfferSource()));
			// The offer source "oferty.net" gets the label for the person who submitted the offer,
			// and every other source gets the agent label.
			if (property.getOfferSource().equals("oferty.net")) {
				setText("Dane zg\u0142aszaj\u0105cego");
			} else {
				setText("Dane agenta prowadz\u0105cego");
			}
		}
		// Enablement depends only on the type: any ImportedProperty, whether or not a source was
		// found.
		setEnabled(property instanceof ImportedProperty);
	}

	@Override
	public void run() {
		if (getOfferBankSource() == null || getProperty() == null) { return; }
		Job contactDataJob = new Job("Pobieranie danych agenta prowadz\u0105cego oryginaln\u0105 ofert\u0119") {
			public IStatus run(IProgressMonitor monitor) {
                monitor.beginTask("Pobieranie danych agenta prowadz\u0105cego oryginaln\u0105 ofert\u0119", IProgressMonitor.UNKNOWN);
                monitor.setTaskName("Pobieranie danych agenta prowadz\u0105cego oryginaln\u0105 ofert\u0119");
                // The property is read when the job runs, not when it was scheduled.
                Property p = ShowContactAgentAction.this.getProperty();
                OfferBankAgent oba = null;
                try {
					oba = getOfferBankSource().getContactAgent(p.getOfferSource(), p.getSourceAgencyLogin(), p.getOryginalId());
				} catch (Exception e) {
					e.printStackTrace();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openError(Display.getDefault().getActiveShell(), "B\u0142\u0105d", "Nie uda\u0142o si\u0119 pobra\u0107 danych agenta prowadz\u0105cego ofert\u0119.");
						}
					});
					monitor.done();
					return Status.OK_STATUS;
				}
				monitor.worked(1);
				// A null agent means the source has no data, so the user is told to ask the agency
				// directly.
				if (oba == null) {
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak danych", "Brak danych agenta prowadz\u0105cego ofert\u0119. Popro\u015b o kontakt bezpo\u015brednio w agencji.");
						}
					});
				} else {
					// Declared final so the UI-thread runnable can read the page after the job
					// builds it.
					final StringBuffer s = new StringBuffer();
					s.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n");
					s.append("<html>\n");
					s.append("<head>\n");
					s.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />\n\n");
					s.append("<style type=\"text/css\">\n");
					s.append("<!--\n\n");
					s.append("body { background-color: #ffffff; margin: 5px; font-family: Arial, Verdana, Sans-serif; font-size: 12px; color: #000000; }\n\n");
					s.append("table { border: 0; margin: 0 0 20px 0; }\n\n");
					s.append("td { padding: 2px; vertical-align: top; }\n\n");
					s.append("td.section { font-weight: bold; padding-top: 15px; font-size: 13px; }\n\n");					
					s.append("td.label { font-weight: bold; }\n\n");
					s.append("td.value { }\n\n");
					s.append("-->\n");
					s.append("</style>\n\n");
					s.append("</head>\n");
					s.append("<body>\n\n");
					s.append("<table>\n\n");
					// Each contact field becomes a table row only when it is non-empty. For
					// example, an agent with only a name and a mobile number gives two rows. Every
					// value is escaped before insertion.
					if (oba.getName() != null && !"".equals(oba.getName())) {
						s.append("<tr><td class=\"label\">Imi\u0119:</td><td class=\"value\">"+escapeHtml(oba.getName())+"</td></tr>\n\n");
					}
					if (oba.getSurname() != null && !"".equals(oba.getSurname())) {
						s.append("<tr><td class=\"label\">Nazwisko:</td><td class=\"value\">"+escapeHtml(oba.getSurname())+"</td></tr>\n\n");
					}
					if (oba.getEmail() != null && !"".equals(oba.getEmail())) {
						s.append("<tr><td class=\"label\">E-mail:</td><td class=\"value\">"+escapeHtml(oba.getEmail())+"</td></tr>\n\n");
					}
					if (oba.getPhone() != null && !"".equals(oba.getPhone())) {
						s.append("<tr><td class=\"label\">Tel.:</td><td class=\"value\">"+escapeHtml(oba.getPhone())+"</td></tr>\n\n");
					}
					if (oba.getMobile() != null && !"".equals(oba.getMobile())) {
						s.append("<tr><td class=\"label\">Tel. kom.:</td><td class=\"value\">"+escapeHtml(oba.getMobile())+"</td></tr>\n\n");
					}
					if (oba.getGg() != null && !"".equals(oba.getGg())) {
						s.append("<tr><td class=\"label\">GG:</td><td class=\"value\">"+escapeHtml(oba.getGg())+"</td></tr>\n\n");
					}
					if (oba.getSkype() != null && !"".equals(oba.getSkype())) {
						s.append("<tr><td class=\"label\">Skype:</td><td class=\"value\">"+escapeHtml(oba.getSkype())+"</td></tr>\n\n");
					}
					s.append("</table>\n\n");
					s.append("</body>\n");
					s.append("</html>");
					// The dialog is created and opened inside asyncExec because SWT widgets may
					// only be touched on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							HtmlDialog d = new HtmlDialog(Display.getDefault().getActiveShell());
							d.setWidth(300);
							d.setHeight(220);
							d.setShellTitle("Agent prowadz\u0105cy oryginaln\u0105 ofert\u0119");
							d.setShellText("Agent prowadz\u0105cy oryginaln\u0105 ofert\u0119");
							d.setHtml(s.toString());
							d.create();
							d.open();
						}
					});
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// A user job is shown with progress feedback, and INTERACTIVE priority lets it run ahead
		// of long background jobs.
		contactDataJob.setUser(true);
		contactDataJob.setPriority(Job.INTERACTIVE);
		contactDataJob.schedule();

	}

	// Escapes agent data received from the offer source before it is put into the HTML page
	private static String escapeHtml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
