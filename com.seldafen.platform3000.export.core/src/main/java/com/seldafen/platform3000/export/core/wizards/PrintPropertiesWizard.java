/*
 * Collects a list of properties, checks print permissions for each one, and hands the properties
 * that pass to a background print job built from the template and options chosen on two wizard
 * pages. addPages creates the pages, and canFinish, performFinish and the helpers all read them,
 * so nothing else can run until the pages exist. performFinish first sorts properties into
 * printList or errorList. It then shows any errors asynchronously, saves the chosen options as
 * user preferences and schedules printing of printList.
 */
package com.seldafen.platform3000.export.core.wizards;

import com.seldafen.platform3000.export.core.actions.PrintJob;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.dialogs.ErrorDisplayDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

public class PrintPropertiesWizard extends Wizard implements IExportWizard {

	protected IWorkbench workbench;

	protected PrintPropertiesMainPage mainPage;
	protected RecipientPage recipientPage;

	/**
	 * Null means not yet computed; skipRecipientPage() fills it on first call.
	 */
	private Boolean skipRecipientPage;

	protected List<Property> properties;
	/**
	 * Both lists are replaced with fresh ones on every createPrintList call, so they only reflect
	 * the latest finish attempt.
	 */
	protected List<String> errorList;
	protected List<Property> printList;
	
	public PrintPropertiesWizard(List<Property> properties) {
		this.properties = properties;
		setDefaultPageImageDescriptor(Platform5000UI.getSharedImageDescriptor("images/print_title.png"));
	}
	
	/**
	 * Finishing needs a non-empty property list and a complete main page. The recipient page must
	 * also be complete unless at least one property may be printed without a recipient.
	 */
	@Override
	public boolean canFinish() {
		if (properties == null || properties.size() == 0 )
			return false;
		if ( !mainPage.isPageComplete() )
			return false;
		if ( !skipRecipientPage() && !recipientPage.isPageComplete() )
			return false;
		return true;
	}

	// The recipient page is optional once any property may be printed without a recipient; result is cached.
	protected boolean skipRecipientPage() {
		if ( skipRecipientPage == null ) {
			skipRecipientPage = false;
			for ( Property p : properties )
				if ( Platform5000UI.can(ActivityList.PRINT_WITHOUT_RECIPIENT, p) ) {
					skipRecipientPage = true;
					break;
				}
		}
		return skipRecipientPage;		
	}
	
	@Override
	public boolean performFinish() {
		if ( !canFinish() )
			return false;
		// Runs before the preferences are written, so permission failures are reported even when
		// nothing is left to print.
		createPrintList();
		if ( errorList != null && errorList.size() > 0 )
			showAlertDialog(errorList);
		
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.header", mainPage.isAgencyHeader());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.footer", mainPage.isAgencyFooter());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.footer.personal", mainPage.isAgentFooter());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.calc.payment", mainPage.isCalcPayment());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.agent.data", mainPage.isAgentData());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.photos.limit", mainPage.isPhotoLimit());
		// A negative photo limit disables the limit preference and stores a count of 0. For
		// example, -1 saves limit=false and count=0, while 5 keeps the flag from isPhotoLimit and
		// saves count 5.
		if ( mainPage.getPhotoLimit() >= 0 )
			Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.photos.limit.count", mainPage.getPhotoLimit());
		else {
			Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.photos.limit", false);
			Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.photos.limit.count", 0);
		}
		// Stored as language, underscore, country. For example, language "en" and country "GB"
		// give "en_GB", and an empty country gives "en_".
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.locale",
				new StringBuilder(mainPage.getLocale().getLanguage()).append("_").append(mainPage.getLocale().getCountry()).toString());
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.template",
				mainPage.getSelectedTemplate() != null ? mainPage.getSelectedTemplate().getId() : 0);
		// The recipient type is saved even when the recipient page was skipped.
		Platform5000UI.getDefault().getUserPreferenceStore().setValue("com.seldafen.rcp.print.last.recipient.type",
				recipientPage.getRecipientType());
		
		performPrintJob(printList);		
		return true;
	}
	
	/**
	 * Each property ends up either in printList or with exactly one message in errorList. A
	 * failing exec call records the exception message and drops only that property, so the loop
	 * continues with the rest.
	 */
	protected void createPrintList() {
		errorList = new ArrayList<String>();
		printList = new ArrayList<Property>();
		for ( Property p : properties ) {
			// Templates with identification data first require both read and print permission for
			// it. The permission action is then executed per property before it is accepted.
			if ( mainPage.getSelectedTemplate().hasIdData() ) {
				if (!Platform5000UI.can(ActivityList.PROPERTY_READ_ID, p)) {
					errorList.add(new StringBuilder(new OfferTitle(p)
							.toString()).append(" - Brak uprawnień do odczytu danych identyfikacyjnych").toString());
				} else if (!Platform5000UI.can(ActivityList.PROPERTY_PRINT_ID, p)) {
					errorList.add(new StringBuilder(new OfferTitle(p)
							.toString()).append(" - Brak uprawnień do wydruku danych identyfikacyjnych").toString());
				} else {
					// With no recipient chosen, the property also needs the
					// print-without-recipient permission. Both actions are executed, and the
					// property is added only if neither throws.
					if ( recipientPage.isPageComplete() ) {
						try {
							Platform5000UI.exec(ActivityList.PROPERTY_PRINT_ID, p);
							printList.add(p);
						} catch ( Exception e ) {
							errorList.add(new StringBuilder(new OfferTitle(p)
									.toString()).append(" - ").append(e.getMessage()).toString());
							e.printStackTrace();
						}
					} else {
						if (!Platform5000UI.can(ActivityList.PRINT_WITHOUT_RECIPIENT, p)) {
							errorList.add(new StringBuilder(new OfferTitle(p)
									.toString()).append(" - Brak uprawnień do wydruku bez wybranego odbiorcy").toString());
						} else {
							try {
								Platform5000UI.exec(ActivityList.PROPERTY_PRINT_ID, p);
								Platform5000UI.exec(ActivityList.PRINT_WITHOUT_RECIPIENT, p);
								printList.add(p);
							} catch ( Exception e ) {
								errorList.add(new StringBuilder(new OfferTitle(p)
										.toString()).append(" - ").append(e.getMessage()).toString());
								e.printStackTrace();
							}
						}
					}
				}					
			} else {
				// Without identification data, a complete recipient page accepts the property with
				// no permission checks or actions.
				if ( recipientPage.isPageComplete() )
					printList.add(p);
				else {
					if (!Platform5000UI.can(ActivityList.PRINT_WITHOUT_RECIPIENT, p)) {
						errorList.add(new StringBuilder(new OfferTitle(p)
								.toString()).append(" - Brak uprawnień do wydruku bez wybranego odbiorcy").toString());
					} else {
						try {
							Platform5000UI.exec(ActivityList.PRINT_WITHOUT_RECIPIENT, p);
							printList.add(p);
						} catch ( Exception e ) {
							errorList.add(new StringBuilder(new OfferTitle(p)
									.toString()).append(" - ").append(e.getMessage()).toString());
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * The dialog is posted with asyncExec, so it opens on the UI thread later, after performFinish
	 * has returned. Its description is the error count followed by the plural phrase Plural.get
	 * picks for that count.
	 */
	private void showAlertDialog(final List<String> errorList) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					ErrorDisplayDialog d = new ErrorDisplayDialog(Display.getDefault().getActiveShell());
					d.setDialogTitle("Problem z wydrukiem");
					d.setDescription(new StringBuilder().append(errorList.size())
								.append(" ")
								.append(Plural.get(errorList.size(), "oferta nie została", "oferty nie zostały", "ofert nie zostało"))
								.append(" poprawnie wydrukowanych.").toString());
					d.setErrors(errorList);
					d.open();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing for an empty list. Otherwise it configures the selected template in place and
	 * schedules a PrintJob rather than printing inline.
	 */
	private void performPrintJob(List<Property> properties) {		
		if ( properties == null || properties.size() == 0 )
			return;
		PrintTemplate template = mainPage.getSelectedTemplate();
		template.setProperties(properties);
		// A request takes precedence over a customer. Only one of the two is ever set on the
		// template, and stale values from an earlier use are cleared.
		if ( recipientPage.getRequest() != null ) {
			template.setRequest(recipientPage.getRequest());
			template.setCustomer(null);
		} else if ( recipientPage.getCustomer() != null ) {
			template.setRequest(null);
			template.setCustomer(recipientPage.getCustomer());
		} else {
			template.setRequest(null);
			template.setCustomer(null);
		}

		template.setCalcPayment(mainPage.isCalcPayment());
		template.setAgencyHeader(mainPage.isAgencyHeader());
		template.setAgencyFooter(mainPage.isAgencyFooter());
		template.setAgentFooter(mainPage.isAgentFooter());
		template.setPhotoLimit(mainPage.getPhotoLimit());
		template.setLocale(mainPage.getLocale());

		// The job is told to send only when getRecipientEmail returns a non-empty address.
		String email = getRecipientEmail();
		boolean send = !PlatformValidator.isEmpty(email);
		PrintJob job = new PrintJob(template, send, email);
		job.schedule();
	}
	
	/**
	 * Returns null here, so this class itself never sends. Subclasses can override it to supply an
	 * address.
	 */
	protected String getRecipientEmail() {
		return null;
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		setWindowTitle("Wydruki");
	}

	/**
	 * The order of addPage calls sets the page order: main page first, then recipient page.
	 */
	@Override
	public void addPages() {
		mainPage = new PrintPropertiesMainPage(this);
		recipientPage = new RecipientPage(this);
		addPage(mainPage);
		addPage(recipientPage);		
	}
	
}
