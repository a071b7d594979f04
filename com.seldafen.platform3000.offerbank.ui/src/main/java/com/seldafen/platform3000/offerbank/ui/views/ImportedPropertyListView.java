/*
 * Shows a table of imported property offers from one offer bank source and keeps it in step with
 * the offer bank's read and imported state. A font provider puts unread rows in bold, and a color
 * provider greys out imported rows and tints old-read ones. Selecting a row hands it to the photo,
 * open and contact actions and marks it as read. refresh either runs the search action on the UI
 * thread or loads on a background thread, using the source, filter and agencies set through the
 * setters. The volatile refreshThread field lets only the newest load publish its result.
 */
package com.seldafen.platform3000.offerbank.ui.views;

import com.seldafen.agencja3000.common.ui.views.ISelectedOffersProvider;
import com.seldafen.agencja3000.common.ui.views.ListViewPart;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.ImportedProperty;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.SourceUnavailableException;
import com.seldafen.platform3000.model.exceptions.TooManyDataException;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.offerbank.core.utils.BasicUtils;
import com.seldafen.platform3000.offerbank.ui.actions.MarkAsReadAction;
import com.seldafen.platform3000.offerbank.ui.actions.PropertyOpenAction;
import com.seldafen.platform3000.offerbank.ui.actions.PropertyPhotoPreviewAction;
import com.seldafen.platform3000.offerbank.ui.actions.PropertySearchAction;
import com.seldafen.platform3000.offerbank.ui.actions.ShowContactAgentAction;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ConvertColor;
import com.seldafen.platform3000.rcp.toolkit.forms.FormSendStatusWriter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * List of properties, from importing some offer source. 
 *
 */
public class ImportedPropertyListView extends ListViewPart implements ISelectedOffersProvider {
	
	public static final String ID = "com.seldafen.offerbank.property.list";
	
	private IOfferBankSource offerBankSource;
	private FilterInType filter;
	private List<OfferBankAgency> agencies;
	private PropertySearchAction searchAction;
	private PropertyPhotoPreviewAction photoPreviewAction;
	private PropertyOpenAction openAction;
	private ShowContactAgentAction showContactAgentAction;
	private FormSendStatusWriter statusWriter;
	/**
	 * Written on the UI thread and read by each worker; a worker that finds this field no longer
	 * points to itself has been superseded and drops its result.
	 */
	private volatile Thread refreshThread;
	
	/**
	 * Interrupts a refresh thread that is still running before the parent disposes, so a
	 * background load does not publish its result after the view is closed.
	 */
	public void dispose() {
		if (refreshThread != null && refreshThread.isAlive())
			refreshThread.interrupt();
		refreshThread = null;
		super.dispose();
	}
	
	/**
	 * The listeners added here call the action fields that makeActions assigns, so those fields
	 * must be set before any event arrives.
	 */
	protected void createFormControls(Composite body) {
		super.createFormControls(body);
		
		getViewer().getTable().addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				IStructuredSelection selection = (IStructuredSelection) getViewer().getSelection();
				// With an empty selection the first element is null, so the instanceof test fails
				// and nothing opens.
				if(selection.getFirstElement() instanceof Property) {
					openAction.run();
				}
			}
		});
		
		// One FontData is changed in place between the two Font constructions, so the style must
		// be set right before each one; both fonts differ from the table font only in style.
		FontData data = getViewer().getControl().getFont().getFontData()[0];
		data.setStyle(SWT.NORMAL);
		final Font normal = new Font(null, data);
		data.setStyle(SWT.BOLD);				
		final Font bold = new Font(null, data);
		
		getViewer().setFontProvider(new IFontProvider() {

			public Font getFont(Object o) {
				// Rows are bold only when a source is set and the offer bank reports the offer
				// unread by its source, agency login and original id; every other row uses the
				// normal font.
				if (o instanceof ImportedProperty && getOfferBankSource() != null) {
					ImportedProperty p = (ImportedProperty) o;
					if ((p != null) && (!OfferBank.getInstance().isRead(p.getOfferSource(), p.getSourceAgencyLogin(), p.getOryginalId())) )  {
						return bold;
					}
				}
				return normal;
			}			
		});
		
		// The default colors are read once, when the controls are created, and then returned for
		// every row that needs no special color.
		final Color defaultBackground = getViewer().getControl().getBackground();
		final Color defaultForegound = getViewer().getControl().getForeground();
		final Color importedForegound = ConvertColor.parse("150,150,150");
		final Color oldReadForegound = ConvertColor.parse("43,79,129");
		
		getViewer().setColorProvider(new IColorProvider(){

			public Color getBackground(Object o) {
				return defaultBackground;
			}

			public Color getForeground(Object o) {
				// The imported check runs first, so a row that is both imported and old-read shows
				// grey, not the old-read color.
				if (o instanceof ImportedProperty && getOfferBankSource() != null) {
					ImportedProperty p = (ImportedProperty) o;
					if ((p != null) && (OfferBank.getInstance().isImported(p)) )  {
						return importedForegound;
					} 
					else if((p != null) && (OfferBank.getInstance().isOldRead(p.getOfferSource(), p.getSourceAgencyLogin(), p.getOryginalId())) ) {
						return oldReadForegound;						
					}
				}
				return defaultForegound;								
			}
			
		});
		
		// Only the first selected element is used, and only if it is an ImportedProperty; it is
		// marked as read as soon as it is selected.
		getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() instanceof IStructuredSelection
						&& getOfferBankSource() != null) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if(selection.getFirstElement() instanceof ImportedProperty) {
						ImportedProperty property = (ImportedProperty) selection.getFirstElement();
						photoPreviewAction.setProperty(property);
						openAction.setProperty(property);
						showContactAgentAction.setProperty(property);
	
						MarkAsReadAction action = new MarkAsReadAction(ImportedPropertyListView.this, property);
						action.run();						
					}					
				}
			}
		});
}
	
	/**
	 * With no filter, or a filter with no criteria, this runs the search action synchronously on
	 * the UI thread instead of loading. Otherwise loading happens on a background thread, and any
	 * earlier refresh still running is interrupted first so only the latest one finishes.
	 */
	public void refresh(final boolean force, final boolean interactive) {
		// Called on every refresh, before either branch below.
		OfferBank.getInstance().loadImportedPropertyList();
				
		// A missing filter or one with zero criteria skips loading altogether and runs the search
		// action synchronously instead.
		if ((getFilter() == null) || (getFilter().getCriteria().size() == 0)) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					searchAction.run();
				}
			});
		}
		else {	
			// A status writer is made only for interactive refreshes and is kept until a load
			// succeeds, so a later non-interactive refresh may reuse it.
			if (statusWriter == null && interactive)
				statusWriter = new FormSendStatusWriter(getForm());
			// Interrupting the previous worker does not stop it by force; the identity checks
			// below make sure its result is thrown away.
			if (refreshThread != null && refreshThread.isAlive())
				refreshThread.interrupt();
			refreshThread = new Thread("importedPropertyListRefresh") {
				public void run() {
					startListRefresh(interactive);
					List<Property> properties = null;
					try {
						// The user preference "filter.acceptnull" is copied into the filter before
						// each load, so a changed preference takes effect on the next refresh.
						if (getFilter() != null)
							getFilter().setAcceptNull(Platform5000UI.getDefault()
								.getUserPreferenceStore().getBoolean("filter.acceptnull"));
						properties = getOfferBankSource().getProperties(getOfferBankSource()
								.getSource().getId(), getFilter(), getAgencies(), force, statusWriter);
					} catch (TooManyDataException e) {
						e.printStackTrace();
						// Every failure path repeats this staleness check, so a superseded worker
						// cannot overwrite the list with an error message.
						if (refreshThread != this)
							return;
						// Too many results gives an empty list with a message about the 1000-offer
						// limit, rather than a partial list.
						finishListRefresh(new ArrayList<ImportedProperty>(), "Wypełnij dodatkowe pola w wyszukiwarce, " +
								"gdyż nie można wyświetlić więcej jak 1000 ofert", getPartName(), interactive);
						return;
					} catch (SourceUnavailableException e) {
						e.printStackTrace();
						if (refreshThread != this)
							return;
						finishListRefresh(new ArrayList<ImportedProperty>(), "Nie udało się połączyć ze źródłem danych: " + offerBankSource.getSource().getName(), 
							getPartName(), interactive);
						return;
					} catch (Exception e) {
						e.printStackTrace();
						if (refreshThread != this)
							return;
						finishListRefresh(new ArrayList<ImportedProperty>(), "Nie udało się pobrać danych ze źródła: " + offerBankSource.getSource().getName(), 
							getPartName(), interactive);
						return;
					}
		
					// Each loaded Property is converted with BasicUtils.createFrom; a null result
					// from the source becomes an empty list, not an error.
					List<ImportedProperty> list = new ArrayList<ImportedProperty>();
					if (properties != null)
						for (Property property : properties) {
							list.add(BasicUtils.createFrom(property));
						}
					
					if (refreshThread != this)
						return;
					// The status writer is cleared only on this success path.
					finishListRefresh(list, getFormText(list.size()), getPartName(), interactive);
					statusWriter = null;					
				}
			};
			refreshThread.start();
		}
	}
	
	/**
	 * Builds the header text. For example, 5 results from a source named X give "5 ", then the
	 * form Plural.get picks for 5, then "(X)". The source part is left out when there is no source
	 * or source descriptor.
	 */
	private String getFormText(int size) {
		StringBuffer sb = new StringBuffer();
		sb.append(size + " ");
		sb.append(Plural.get(size, "oferta", "oferty", "ofert") + " ");
		if (getOfferBankSource() != null && getOfferBankSource().getSource() != null) {
			sb.append("(" + getOfferBankSource().getSource().getName() + ")");
		}
		return sb.toString();
	}
	
	/**
	 * Each action is also registered with the parent part after it is created.
	 */
	protected void makeActions() {
		super.makeActions();
		
		searchAction = new PropertySearchAction(this);
		registerAction(searchAction);
		
		photoPreviewAction = new PropertyPhotoPreviewAction();
		registerAction(photoPreviewAction);
		
		openAction = new PropertyOpenAction();
		registerAction(openAction);
		
		showContactAgentAction = new ShowContactAgentAction();
		registerAction(showContactAgentAction);
	}
	
	/**
	 * The search action always appears. Preview and open are added only while enabled, and
	 * contact-agent only when the source allows it.
	 */
	protected void fillContextMenu(IMenuManager manager) {
		super.fillContextMenu(manager);
							
		manager.appendToGroup("filter", searchAction);
		
		if (photoPreviewAction.isEnabled())
			manager.appendToGroup("additions", photoPreviewAction);
		if (openAction.isEnabled())
			manager.appendToGroup("basic", openAction);
		if (getOfferBankSource() != null && getOfferBankSource().isShowContactAgent())
			manager.appendToGroup("additions", showContactAgentAction);
	}
	
	protected void fillToolbar(IContributionManager manager) {
		super.fillToolbar(manager);
		
		manager.appendToGroup("filter", searchAction);
	}

	/**
	 * Unchecked raw cast: the selection list is returned as a list of offers without checking its
	 * elements.
	 */
	public List<Offer> getSelectedOffers() {
		return (List) getSelected();
	}

	public FilterInType getFilter() {
		return filter;
	}

	public void setFilter(FilterInType filter) {
		this.filter = filter;
	}

	public IOfferBankSource getOfferBankSource() {
		return offerBankSource;
	}

	public void setOfferBankSource(IOfferBankSource offerBankSource) {
		this.offerBankSource = offerBankSource;
	}

	public List<OfferBankAgency> getAgencies() {
		return agencies;
	}

	public void setAgencies(List<OfferBankAgency> agencies) {
		this.agencies = agencies;
	}
}
