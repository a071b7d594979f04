/*
 * Builds the print or email-send wizard page where the user picks a print template and the extras
 * to include, then exposes those choices through getters for the wizard to read. The constructor
 * picks the texts by wizard type, and createControl builds a scrolled body of groups whose
 * checkboxes start from values kept in the user preference store. Templates load later on the UI
 * thread, and every change runs updateDialog, which decides whether the page is complete. layout()
 * must follow any show or hide so that the scroll area's minimum size matches the content. The
 * getters read live widgets, so they work only after createControl and before the controls are
 * disposed.
 */
package com.seldafen.platform3000.export.core.wizards;

import com.seldafen.platform3000.export.core.utils.PrintUtils;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.forms.NumberOnlyHandler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class PrintPropertiesMainPage extends WizardPage {
	/**
	 * The title and description depend only on whether the wizard is a SendPropertiesWizard. The
	 * handler made here is later added both as a key listener and, through a cast, as a focus
	 * listener, so it must implement FocusListener or that cast throws ClassCastException.
	 */
	public PrintPropertiesMainPage(PrintPropertiesWizard wizard) {
		super("exportWizard");
		this.wizard = wizard;
		this.numberOnlyHandler = new NumberOnlyHandler();
		if (wizard instanceof SendPropertiesWizard) {
			setTitle("Wysyłka ofert emailem");
			setDescription("Wybierz szablon wydruku do wysyłki.");
		} else {
			setTitle("Wydruk ofert");
			setDescription("Wybierz szablon wydruku.");
		}
	}

	private PrintPropertiesWizard wizard;
	private ScrolledComposite scrolledBody;
	private Composite containerBody;
	private MTableViewer templatesTable;
	/**
	 * agentFooterField stays null when the agency does not allow a personal footer, so code that
	 * reads it must check for null first.
	 */
	private Button calcPaymentField, agencyHeaderField, agencyFooterField, agentFooterField,
			agentDataField;
	private Label calcPaymentLabel;
	private KeyListener numberOnlyHandler;
	private Button photoLimitField;
	private Composite photoLimitClient;
	private Text photoLimitValueField;

	/**
	 * Stays null when at most one locale is available, because no language group is built;
	 * getLocale then falls back to the default locale.
	 */
	private Button[] localeFields;

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void createControl(Composite parent) {
		// Vertical scrolling only; the content's minimum size is set in layout(), so without that
		// call the scrollbar would not follow the content.
		scrolledBody = new ScrolledComposite(parent, SWT.INHERIT_FORCE | SWT.V_SCROLL);
		scrolledBody.setLayout(new GridLayout());
		scrolledBody.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		containerBody = new Composite(scrolledBody, SWT.NONE);
		containerBody.setLayout(new GridLayout());
		containerBody.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		scrolledBody.setExpandHorizontal(true);
		scrolledBody.setExpandVertical(true);
		scrolledBody.setContent(containerBody);

		Label lDesc = new Label(containerBody, SWT.WRAP);
		lDesc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (wizard instanceof SendPropertiesWizard)
			lDesc.setText("Ten kreator pomaga przygotować dane do wysłania na podstawie jednego z dostępnych szablonów.\n"
					+ "Po utworzeniu plik zostanie dołączony do nowej wiadomości w domyślnym programie pocztowym\n"
					+ "gdzie będzie można dokończyć treść i wysłać email.");
		else
			lDesc.setText("Ten kreator pomaga wydrukować dane na podstawie jednego z dostępnych szablonów. Po wydrukowaniu\n"
					+ "plik zostanie otworzony w domyślnym programie obsługującym dany format, np. Acrobat Reader dla PDF.");

		// grupa z wyborem szablonów
		Group grTemplate = new Group(containerBody, SWT.FLAT);
		grTemplate.setText("Wybierz szablon");
		grTemplate.setLayout(new GridLayout());
		grTemplate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// lista szablonów
		templatesTable = new MTableViewer(grTemplate, SWT.BORDER | SWT.SINGLE);
		templatesTable.setAllowSorting(false);
		templatesTable.getTable().setHeaderVisible(false);
		templatesTable.getTable().setLayoutData(
				GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).create());
		// An empty list gives the viewer input at once, because the real templates arrive later
		// from loadTemplates.
		templatesTable.setInput(new ArrayList<PrintTemplate>());
		// Templates whose report design path starts with "WEB-INF" sort before all others, and
		// within each of the two groups names follow Collator order. Example: ("WEB-INF/a",
		// "Zeta") against ("custom/b", "Alfa") returns -1, so Zeta is listed first despite its
		// name.
		templatesTable.setSorter(new ViewerSorter() {
			/**
			 * {@inheritDoc}
			 */
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// A null element compares as equal to anything, and elements that are not
				// templates fall back to the default sorter.
				if (e1 != null && e2 != null) {
					if (e1 instanceof PrintTemplate && e2 instanceof PrintTemplate) {
						PrintTemplate t1 = (PrintTemplate)e1;
						PrintTemplate t2 = (PrintTemplate)e2;
						
						if (t1.getRptDesign().startsWith("WEB-INF") && t2.getRptDesign().startsWith("WEB-INF")) {
							return Collator.getInstance().compare(t1.getName(), t2.getName());
						} else if (!t1.getRptDesign().startsWith("WEB-INF") && !t2.getRptDesign().startsWith("WEB-INF")) {
							return Collator.getInstance().compare(t1.getName(), t2.getName());
						} else if (t1.getRptDesign().startsWith("WEB-INF") && !t2.getRptDesign().startsWith("WEB-INF")) {
							return -1;
						} else if (!t1.getRptDesign().startsWith("WEB-INF") && t2.getRptDesign().startsWith("WEB-INF")) {
							return 1;
						} else {
							return 0;
						}
					}
					return super.compare(viewer, e1, e2);
				}
				return 0;
			}
		});
		
		// grupa z dodatkowymi informacjami
		Group grMoreData = new Group(containerBody, SWT.FLAT);
		grMoreData.setText("Dodatkowe informacje na wydruku");
		grMoreData.setLayout(new GridLayout());
		grMoreData.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// nagłówki
		agencyHeaderField = new Button(grMoreData, SWT.CHECK);
		agencyHeaderField.setText("Dołącz nagłówek agencji.");
		// Each checkbox starts from its last-used value under its own key in the user preference
		// store.
		agencyHeaderField.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.print.last.header"));

		// stopki
		agencyFooterField = new Button(grMoreData, SWT.CHECK);
		agencyFooterField.setText("Dołącz stopkę agencji.");
		agencyFooterField.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.print.last.footer"));

		// jeśli agencja dopuszcza to dołącz własną stopkę agenta
		if (Platform5000UI.getDefault().getAgencyPreferenceStore()
				.getBoolean("printfooter.allow.personal")) {
			agentFooterField = new Button(grMoreData, SWT.CHECK);
			agentFooterField.setText("Dołącz własną stopkę.");
			agentFooterField.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
					.getBoolean("com.seldafen.rcp.print.last.footer.personal"));
		}

		// kalkulacja kosztów zakupu
		calcPaymentField = new Button(grMoreData, SWT.CHECK);
		calcPaymentField.setText("Dołącz kalkulację kosztów przy zakupie nieruchomości.");
		calcPaymentField.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.print.last.calc.payment"));
		// Toggling the calculation option shows or hides the explanation label, and layout() then
		// gives back or takes away its space.
		calcPaymentField.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				controlVisibility(calcPaymentLabel, ((Button)e.getSource()).getSelection());
				layout();
			}
		});
		
		calcPaymentLabel = new Label(grMoreData, SWT.NONE);
		calcPaymentLabel.setText("Kalkulacja na podstawie ceny sprzedaży, formy własności i prowizji wpisanych w danych oferty.\n"+
				  "Brak w/w danych oznacza prowizję 0% i formę własności \"mieszkanie hipoteczne, dom lub działka\".");
		// The label's first visibility reads the same preference key as the checkbox, so the two
		// start in step.
		controlVisibility(calcPaymentLabel, Platform5000UI.getDefault().getUserPreferenceStore()
		.getBoolean("com.seldafen.rcp.print.last.calc.payment"));
		
		
		// dane osoby prezentującej ofertę
		agentDataField = new Button(grMoreData, SWT.CHECK);
		agentDataField.setText("Dołącz dane osoby prezentującej ofertę.");
		agentDataField.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.print.agent.data"));
		
		// grupa z limitami
		Group grLimitData = new Group(containerBody, SWT.FLAT);
		grLimitData.setText("Limity");
		grLimitData.setLayout(new GridLayout());
		grLimitData.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// limit fotografii
		photoLimitField = new Button(grLimitData, SWT.CHECK);
		photoLimitField.setText("Ogranicz ilość drukowanych zdjęć");
		photoLimitField.setSelection(Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.print.photos.limit"));
		// Turning the photo limit on shows the value field and focuses it. updateDialog runs again
		// because an empty value then blocks completion.
		photoLimitField.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				controlVisibility(photoLimitClient, ((Button)e.getSource()).getSelection());
				if (((Button)e.getSource()).getSelection()) {
					photoLimitValueField.setFocus();
				}
				updateDialog();
				layout();
			}
		});
		
		photoLimitClient = new Composite(grLimitData, SWT.NONE);
		photoLimitClient.setLayout(new GridLayout(2, false));
		photoLimitClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		new Label(photoLimitClient, SWT.NONE).setText("Limit zdjęć dla jednej oferty:");
		
		photoLimitValueField = new Text(photoLimitClient, SWT.BORDER);
		// A negative stored limit means no value, so the field starts empty; for example -1 gives
		// "" and 5 gives "5".
		photoLimitValueField.setText(PrintUtils.getPreferencePhotoLimit() >= 0? ""+PrintUtils.getPreferencePhotoLimit() : "");
		// Three characters at most, so a limit that is entered can have at most three digits.
		photoLimitValueField.setTextLimit(3);
		photoLimitValueField.setLayoutData(GridDataFactory.fillDefaults().hint(20, SWT.DEFAULT).create());
		photoLimitValueField.addKeyListener(numberOnlyHandler);
		photoLimitValueField.addFocusListener((FocusListener)numberOnlyHandler);
		// Every edit checks the page again, so clearing the field marks the page incomplete at
		// once.
		photoLimitValueField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateDialog();
			}
		});
		
		controlVisibility(photoLimitClient, Platform5000UI.getDefault().getUserPreferenceStore()
				.getBoolean("com.seldafen.rcp.print.photos.limit"));
		
		
		// minigrupa dla pól wyboru języka
		List<Locale> availableLocale = Platform5000UI.getDefault().getAvailableLocale();
		// The language choice is shown only when more than one locale is available.
		if (availableLocale.size() > 1) {
			Group grLocaleData = new Group(containerBody, SWT.FLAT);
			grLocaleData.setText("Język");
			grLocaleData.setLayout(new GridLayout(4, false));
			grLocaleData.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Locale lastUsed = null;
			String storedLocale = Platform5000UI.getDefault().getUserPreferenceStore()
					.getString("com.seldafen.rcp.print.last.locale");
			// The stored value must be "language_COUNTRY". For example "pl_PL" splits into "pl"
			// and "PL" and matches an available locale with those parts, while "pl" alone gives
			// one part and leaves lastUsed null.
			if (storedLocale != null) {
				String[] parts = storedLocale.split("_");
				if (parts.length == 2) {
					for (Locale l : availableLocale) {
						if (l.getLanguage().equals(parts[0]) && l.getCountry().equals(parts[1])) {
							lastUsed = l;
							break;
						}
					}
				}
			}
			
			localeFields = new Button[availableLocale.size()];
			for (int i = 0; i < availableLocale.size(); i++) {
				localeFields[i] = new Button(grLocaleData, SWT.RADIO);
				localeFields[i].setText(availableLocale.get(i).getDisplayLanguage());
				localeFields[i].setData("lang", availableLocale.get(i));
				// The locale used last is selected, or the first radio button when nothing
				// matched, so exactly one button is selected.
				if (lastUsed != null && availableLocale.get(i).equals(lastUsed)) {
					localeFields[i].setSelection(true);
				} else if (lastUsed == null && i == 0) {
					localeFields[i].setSelection(true);
				} else {
					localeFields[i].setSelection(false);
				}
			}
		}
		
		// Columns are bound before templates load, because the load fills the viewer. The first
		// updateDialog shows the prompt to pick a template, since the table is still empty.
		bindColumns();
		loadTemplates();

		setControl(scrolledBody);
		updateDialog();
		layout();
	}

	@SuppressWarnings("unchecked")
	protected void controlVisibility(Control control, boolean visible) {
		control.setVisible(visible);
		// Replaces the control's layout data with fresh defaults, which drops any earlier
		// GridData. exclude(!visible) makes a hidden control take no space. Callers must run layout()
		// afterwards so the page and its scroll size adjust.
		control.setLayoutData(GridDataFactory.fillDefaults().exclude(!visible).create());
	}

	/**
	 * Bindowanie kolumn
	 */
	private void bindColumns() {
		// formaty
		final Image pdfFormat = Platform5000UI.getSharedImageDescriptor("images/pdf.png")
				.createImage();
		final Image htmlFormat = Platform5000UI.getSharedImageDescriptor("images/html.png")
				.createImage();
		// Both icons are created for this page and released when the table is disposed, so they
		// live as long as the table does.
		templatesTable.getTable().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				pdfFormat.dispose();
				htmlFormat.dispose();
			}
		});

		// The single column shows the template name, with an icon chosen by extension: "html" or
		// "pdf", and no icon for any other value.
		templatesTable.bindColumn(new ObjectDataBinding<PrintTemplate>("Opis", SWT.NONE) {
			public Object getValue(PrintTemplate item) {
				return item.getName();
			}

			public Image getImage(PrintTemplate item) {
				if ("html".equals(item.getExtension()))
					return htmlFormat;
				else if ("pdf".equals(item.getExtension()))
					return pdfFormat;
				else
					return null;
			}

			public String getText(PrintTemplate item) {
				return item.getName();
			}
		});

		// Keeps the only column as wide as the table's client area, so it fills the table after
		// each resize.
		templatesTable.getTable().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table t = (Table)e.widget;
					t.getColumn(0).setWidth(t.getClientArea().width);
				}
			}
		});

		// A double click finishes the wizard, but only when the container is an
		// InteractiveWizardDialog; in any other container it does nothing.
		templatesTable.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IWizardContainer dialog = getWizard().getContainer();
				if (dialog != null && dialog instanceof InteractiveWizardDialog)
					((InteractiveWizardDialog)dialog).finishPressed();
			}
		});

		templatesTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateDialog();
			}
		});
	}

	private void loadTemplates() {
		// Runs later on the UI thread, after createControl has returned. Any failure prints the
		// stack trace and leaves the table empty, so the page stays incomplete.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					List<PrintTemplate> templates = null;
					try {
						templates = Platform5000UI.getDefault().getPrintManager().getAll();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					if (templates == null || templates.size() == 0)
						return;

					templatesTable.setInput(templates);

					// Zero means no stored template, and the check below skips any id that is not
					// positive.
					int lastTemplateId = 0;
					try {
						lastTemplateId = Platform5000UI.getDefault().getUserPreferenceStore()
								.getInt("com.seldafen.rcp.print.last.template");
					} catch (Exception e) {
						e.printStackTrace();
					}

					PrintTemplate lastSelectedTemplate = null; // wybrany
					// ostatnio
					PrintTemplate defaultTemplate = null; // domyślny

					// When several templates are marked default, the last one wins; a matching
					// last-used template always takes priority over the default.
					for (PrintTemplate template : templates) {
						if (template.isDefault())
							defaultTemplate = template;
						if (lastTemplateId > 0 && template.getId() == lastTemplateId)
							lastSelectedTemplate = template;
					}

					// Selecting through the viewer informs the selection listener, which runs
					// updateDialog. Setting the table selection directly, as in the fallback,
					// sends no such event, so updateDialog is called by hand there. Index 0 is the
					// first row after sorting.
					if (lastSelectedTemplate != null) {
						templatesTable.setSelection(new StructuredSelection(lastSelectedTemplate),
								true);
					} else if (defaultTemplate != null) {
						templatesTable.setSelection(new StructuredSelection(defaultTemplate), true);
					} else if (templatesTable.getTable().getItemCount() > 0) {
						templatesTable.getTable().setSelection(0);
						updateDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Update strony
	 */
	private void updateDialog() {
		// The page is complete only when a template is selected and, if the photo limit is on, its
		// field is not empty. Any non-empty text passes here, and getPhotoLimit deals with text
		// that is not a number.
		if (getSelectedTemplate() != null) {
			// The null checks let this run even when the photo limit widgets do not exist yet.
			if (photoLimitField != null && photoLimitValueField != null
					&& photoLimitField.getSelection() && "".equals(photoLimitValueField.getText())) {
				setPageComplete(false);
				setMessage("Podaj liczbę dla limitu zdjęć!", IMessageProvider.INFORMATION);
			} else {
				setPageComplete(true);
				setMessage(null, IMessageProvider.NONE);
			}
		} else {
			setPageComplete(false);
			setMessage("Wybierz szablon wydruku!", IMessageProvider.INFORMATION);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVisible(boolean visible) {
		// Checks the page again each time it is shown, because its state may have changed while it
		// was hidden.
		super.setVisible(visible);
		if (visible) {
			updateDialog();
			setFocus();
		}
	}

	/**
	 * Lays out all descendants again, then sets the scroll minimum to the content's preferred
	 * size, so a vertical scrollbar appears once shown controls make the content taller than the
	 * page.
	 */
	private void layout() {
      containerBody.update();
      containerBody.layout(true, true);
      scrolledBody.setMinSize(containerBody.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
      scrolledBody.update();
	}

	private void setFocus() {

	}

	/**
	 * Zwraca wybrany szablon
	 */
	public PrintTemplate getSelectedTemplate() {
		// Returns the first element of the single selection, or null when nothing is selected or
		// the table has not been built yet.
		if (templatesTable != null && !templatesTable.getSelection().isEmpty()) {
			return (PrintTemplate)((IStructuredSelection)templatesTable
					.getSelection()).getFirstElement();
		}
		return null;
	}

	/**
	 * czy dodać kalkulację kosztów
	 */
	public boolean isCalcPayment() {
		// Like the other getters below, this reads the checkbox directly, so it throws if called
		// before createControl.
		return calcPaymentField.getSelection();
	}

	/**
	 * czy dołączyć nagłówek agencji
	 */
	public boolean isAgencyHeader() {
		return agencyHeaderField.getSelection();
	}

	/**
	 * czy dołączyć stopkę agencji
	 */
	public boolean isAgencyFooter() {
		return agencyFooterField.getSelection();
	}

	/**
	 * czy dołączyć stopkę agenta
	 */
	public boolean isAgentFooter() {
		// Returns false, without an error, when the personal footer option was never created.
		return agentFooterField != null ? agentFooterField.getSelection() : false;
	}

	/**
	 * czy dołączyć dane osoby prezentującej
	 */
	public boolean isAgentData() {
		return agentDataField.getSelection();
	}
	
	/**
	 * Limit dla zdjęć
	 */
	public boolean isPhotoLimit() {
		return photoLimitField.getSelection();
	}
	
	/**
	 * Maksymalna liczba zdjęć
	 * @return liczba zdjęć
	 */
	public int getPhotoLimit() {
		// Returns -1 when the limit is off or the text is not a number, for example when it is
		// empty; "12" gives 12.
		int limit = -1;
		if (isPhotoLimit()) {
			try {
				limit = Integer.parseInt(photoLimitValueField.getText());
			} catch (Exception e) {
				e.printStackTrace();
				limit = -1;
			}
		}
		return limit;
	}
	
	/**
	 * Zwraca wybrany język
	 */
	public Locale getLocale() {
		// Returns the locale stored on the selected radio button, or the default locale when there
		// is no language group or no button is selected.
		if (localeFields != null) {
			for (Button field : localeFields) {
				if (field.getSelection()) {
					return (Locale)field.getData("lang");
				}
			}
		}
		return Platform5000UI.getDefaultLocale();
	}
}
