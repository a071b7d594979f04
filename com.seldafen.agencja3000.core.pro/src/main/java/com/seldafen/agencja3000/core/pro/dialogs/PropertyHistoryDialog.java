/*
 * A dialog that shows the saved history of one offer's property data. The caller passes a list of
 * offers through setOffers before the dialog opens. createDialogArea fills a combo with the offer
 * titles, builds the table through bindColumns and loads the first offer. Picking another title
 * calls viewHistory again. That method fetches the history in a background Job and hands the
 * result to the table on the UI thread. The history list, the title-to-offer map and the currency
 * manager are fields shared by these steps.
 */
package com.seldafen.agencja3000.core.pro.dialogs;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.AuthorizationException;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.ICurrencyManager;
import com.seldafen.platform3000.model.utils.OfferTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.NumericBinding;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MHistoryColorProvider;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class PropertyHistoryDialog extends TitleAreaDialog {

	/**
	 * Offers to choose from, set by setOffers; when null or empty, createDialogArea builds
	 * nothing.
	 */
	private List<Offer> offers;
	/**
	 * Maps each offer's title string to its offer so the combo's selected text can be turned back
	 * into an offer. When two offers share a title, the later put wins, so both combo entries show
	 * the same offer.
	 */
	private Map<String, Offer> allOffers = new HashMap<String, Offer>();
	private Combo fOffers;
	private MTableViewer fHistoryList;
	/**
	 * Rows currently shown in the table; replaced on the UI thread after each fetch, and kept as
	 * is when a fetch yields null.
	 */
	private List<Property> history = new ArrayList<Property>();
	/**
	 * Assigned in bindColumns and read by the price columns each time a row is rendered.
	 */
	private ICurrencyManager cms;
	/**
	 * Built after the columns exist and run after every table refresh; it is given the
	 * modification-date column name and two column names.
	 */
	private MHistoryColorProvider historyColorProvider;

	protected MColumnSelector columnSelector = null;
	/**
	 * Key passed to MColumnSelector to identify this table.
	 */
	private String tableID = "com.seldafen.agencja3000.property.history";

	public PropertyHistoryDialog(Shell parent) {
		super(parent);
		// Adds SWT.RESIZE to the inherited shell style so the user can enlarge the dialog and its
		// wide table.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Historia zmian");
	}

	protected Control createDialogArea(Composite parent) {
		// With no offers the area is left empty: no combo, table or color provider is created and
		// no fetch starts.
		if (getOffers() == null || getOffers().size()==0) {
			return null;
		}
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		client.setLayout(new GridLayout());
		
		fOffers = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY);
		fOffers.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Looks the combo text up in allOffers and ignores any text that has no matching offer.
		fOffers.addListener(SWT.Selection, new Listener() {
			
			public void handleEvent(Event event) {
				if (allOffers.containsKey(fOffers.getText())) {
					viewHistory(allOffers.get(fOffers.getText()));
				}
			}
		});
		// Each offer's title is used both as the map key and as a combo entry. For example, titles
		// "b" and "A" are listed as "A", "b" after the case-insensitive sort.
		String[] offerTitle = new String[getOffers().size()];
		for (int i=0, size=offerTitle.length; i<size; i++) {
			allOffers.put(new OfferTitle(getOffers().get(i)).toString(), getOffers().get(i));
			offerTitle[i] = new OfferTitle(getOffers().get(i)).toString();
		}
		Arrays.sort(offerTitle, String.CASE_INSENSITIVE_ORDER);
		for (String title : offerTitle) {
			fOffers.add(title);
		}
		
		// Shows the title of the first offer in the given list, not the first sorted entry, so it
		// matches the offer loaded at the end of this method.
		fOffers.setText(new OfferTitle(getOffers().get(0)).toString());
		
		fHistoryList = new MTableViewer(client, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = 600;
		gd.heightHint = 400;
		fHistoryList.getTable().setLayoutData(gd);
		// Starts the table with an empty list so the viewer has input while the first fetch is
		// still running.
		fHistoryList.setInput(new ArrayList());
		bindColumns();
		// Created after bindColumns so that the table's columns already exist when the selector is
		// attached.
		columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(fHistoryList.getTable());
		
		// Must come after bindColumns, because it refers to columns by their header text.
		historyColorProvider = new MHistoryColorProvider(fHistoryList.getTable(), "Data modyfikacji", new String[] {"Data modyfikacji", "Zmodyfikował", });
		// The load is asynchronous: this method returns and the dialog opens before any history
		// rows arrive.
		viewHistory(getOffers().get(0));
		
		return client;
	}
	
	private void bindColumns() {
		// Fetched once, before any price column can render; the price getValue methods depend on
		// it being non-null.
		cms = Platform5000UI.getDefault().getCurrencyManagerService();

		// getText shows the formatted date and time, or an empty string when there is none, while
		// getValue keeps the raw date object.
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Data modyfikacji", SWT.NONE) {
			public String getText(Property item) {
				return (item.getModificationDate()!=null)?DatePreference.getDefault().getDateAndTime(item.getModificationDate()):"";
			}
			public Object getValue(Property item) {
				return item.getModificationDate();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Zmodyfikował", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getModifiedBy() != null) ? item.getModifiedBy().toString() : "";
			}
		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Numer", SWT.NONE) {
 			public Object getValue(Property item) {
 				return item.getSecondaryId();
 			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Osoba prowadząca", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getActualAgent() != null) ? item.getActualAgent().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Pośrednik", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getBroker() != null) ? item.getBroker().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Kontrahent", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getCustomer() != null) ? item.getCustomer().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Osoba kontaktowa", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getContactPerson() != null) ? item.getContactPerson().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Na sprzedaż", SWT.NONE) {
			public Object getValue(Property item) {
				return item.isSale() ? "tak" : "nie";
			}
		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Na wynajem", SWT.NONE) {
 			public Object getValue(Property item) {
 				return item.isRent() ? "tak" : "nie";
 			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Lokalizacja", SWT.NONE) {
			public Object getValue(Property item) {
				return item.getLocation();
			}
			public String getText(Property item) {
				if (item.getLocation() != null) {
					return item.getLocation().getDisplayName();
				}
				return " - ";
			};
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Ulica", SWT.NONE) {
			public Object getValue(Property item) {
				return item.getStreet() != null ? item.getStreet().getName() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wyświetlana ulica", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isShowAlternateStreet() ? item.getAlternateStreet() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Status", SWT.NONE) {
			@Override
			public Object getValue(Property item) {
				return item.getOfferState();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Typ komercyjny", SWT.NONE) {
			
			@Override
			public Object getValue(Property item) {
				return item.getCommercialType();
			}
		});
 		// For these numeric columns the second argument is the unit label, which is empty for
 		// counts and "m²" for areas.
 		fHistoryList.bindColumn(new NumericBinding<Property>("L. pięter", "", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getFloorsNr();
			}
 		});
		// Null floors show as empty and floor 0 shows as "Parter"; the null check comes first, so
		// the comparison with 0 never unboxes null. getValue keeps the Integer.
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Piętro", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getFloor();
			}
			public String getText(Property item) {
				if (item.getFloor()==null) {
					return "";
				}
				if (item.getFloor()==0) {
					return "Parter";
				}
				return item.getFloor().toString();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("L. pokoi", "", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getRoomsNr();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("L. pomieszczeń", "", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getPlacesNr();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Pow. domu", "m\u00B2", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getResidenceArea();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Pow. mieszkalna", "m\u00B2", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getLivingArea();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Pow. biura", "m\u00B2", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getAvailableOfficeArea();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Pow. dostępna", "m\u00B2", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getAvailableArea();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Pow. działki", "m\u00B2", SWT.RIGHT) {
			public Object getValue(Property item) {
				return item.getPlotArea();
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Forma własności", SWT.LEFT) {
			public Object getValue(Property item) {
				return item.getOwnershipType();
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Rok budowy", SWT.RIGHT) {
			public Object getValue(Property item) {
				// A build year of 0 counts as missing and returns null, like a null year.
				return (item.getBuildYear()!= null && item.getBuildYear() != 0) ? item.getBuildYear() : null;
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Typ zabudowy", SWT.LEFT) {
			public Object getValue(Property item) {
				return item.getBuildingType();
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Materiał budowy", SWT.LEFT) {
			public Object getValue(Property item) {
				return item.getBuildingMaterial();
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wym. działki", SWT.RIGHT) {
 			public Object getValue(Property item) {
 				// Both dimensions are needed; for example, length 20 and width 30 give "20x30 m",
 				// and a missing side gives an empty string.
 				if (item.getLength()==null || item.getWidth()==null) {
 					return "";
 				}
 				return item.getLength() + "x" + item.getWidth() + " m";
 			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Typ działki", SWT.LEFT) {
			public Object getValue(Property item) {
				return item.getPlotType();
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Cena sprzedaży", "zł", SWT.RIGHT) {
			public Object getValue(Property item) {
				// A missing price gives null. A price already in the manager's default currency
				// gives its value. Any other price is converted, and if the conversion returns
				// null, the Price object itself is returned instead of a number. The three price
				// columns below follow the same steps.
				if (item.getSalePrice() == null)
					return null;
				if (item.getSalePrice().getCurrency().equals(cms.getDefault()))
					return item.getSalePrice().getValue();
				else {
					Price p = cms.convert(item.getSalePrice(), cms.getDefault());
					return(p == null) ? item.getSalePrice() : p.getValue();
				}
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Cena wynajmu", "zł", SWT.RIGHT) {
			public Object getValue(Property item) {
				if (item.getRentPrice() == null) 
					return null;
				if (item.getRentPrice().getCurrency().equals(cms.getDefault()))
					return item.getRentPrice().getValue();
				else {
					Price p = cms.convert(item.getRentPrice(), cms.getDefault());
					return(p == null) ? item.getRentPrice() :  p.getValue();
				}
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Cena sprzedaży za m\u00B2", "salePriceM2", "zł", SWT.RIGHT) {
			public Object getValue(Property item) {
				if (item.getSalePriceM2() == null) 
					return null;
				if (item.getSalePriceM2().getCurrency().equals(cms.getDefault()))
					return item.getSalePriceM2().getValue();
				else {
					Price p = cms.convert(item.getSalePriceM2(), cms.getDefault());
					return(p == null) ? item.getSalePriceM2() :  p.getValue();
				}
			}
 		});
 		fHistoryList.bindColumn(new NumericBinding<Property>("Cena wynajmu za m\u00B2", "rentPriceM2", "zł", SWT.RIGHT) {
			public Object getValue(Property item) {
				if (item.getRentPriceM2() == null) 
					return null;
				if (item.getRentPriceM2().getCurrency().equals(cms.getDefault()))
					return item.getRentPriceM2().getValue();
				else {
					Price p = cms.convert(item.getRentPriceM2(), cms.getDefault());
					return(p == null) ? item.getRentPriceM2() :  p.getValue();
				}
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wyślij do internetu", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isSendToInternet() ? "tak" : "nie";
			}
 		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wymiana ofert", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isOfferBank() ? "tak" : "nie";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wyróżniona", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isHighlight() ? "tak" : "nie";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Data wyróżnienia", SWT.NONE) {
			public String getText(Property item) {
				return (item.getHighlightDate() != null)?DatePreference.getDefault().getDateAndTime(item.getHighlightDate()):"";
			}
			public Object getValue(Property item) {
				return item.getHighlightDate();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wyróżnił", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getHighlightBy() != null) ? item.getHighlightBy().toString() : "";
			}
		});
 		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Numer domu/działki", SWT.LEFT) {
			public Object getValue(Property item) {
				// Identifying data is shown only when Platform5000UI.can grants PROPERTY_READ_ID
				// for this row; otherwise, or when the field is null, the cell is empty. The next
				// five columns use the same check.
				return (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, item))? (item.getLocationNo() != null) ? item.getLocationNo() : "" : "";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Numer lokalu/mieszkania", SWT.LEFT) {
			public Object getValue(Property item) {
				return (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, item))? (item.getApartmentNo() != null) ? item.getApartmentNo() : "" : "";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Główny najemca", SWT.LEFT) {
			public Object getValue(Property item) {
				return (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, item))? (item.getMainTenant() != null) ? item.getMainTenant() : "" : "";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Obręb", SWT.LEFT) {
			public Object getValue(Property item) {
				return (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, item))? (item.getReachInfo() != null) ? item.getReachInfo() : "" : "";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Księga wieczysta", SWT.LEFT) {
			public Object getValue(Property item) {
				return (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, item))? (item.getLandRegisterNumber() != null) ? item.getLandRegisterNumber() : "" : "";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Uwagi do danych", SWT.LEFT) {
			public Object getValue(Property item) {
				return (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, item))? (item.getIdentifyDataNotes() != null) ? item.getIdentifyDataNotes() : "" : "";
			}
 		});
		
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Przetarg", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isTender() ? "tak" : "nie";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wadium", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.getAuctionDeposit();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Data przetargu", SWT.NONE) {
			public String getText(Property item) {
				return (item.getTenderDate() != null)?DatePreference.getDefault().getDateAndTime(item.getTenderDate()):"";
			}
			public Object getValue(Property item) {
				return item.getTenderDate();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Inwestycja", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.getInvestment();
			}
			public String getText(Property item) {
				return (item.getInvestment() != null) ? item.getInvestment().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Usunięta", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isDeleted() ? "tak" : "nie";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Data usunięcia", SWT.NONE) {
			public String getText(Property item) {
				return (item.getDeleteDate() != null)?DatePreference.getDefault().getDateAndTime(item.getDeleteDate()):"";
			}
			public Object getValue(Property item) {
				return item.getDeleteDate();
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Usunął", SWT.NONE) {
			public Object getValue(Property item) {
				return (item.getDeletedBy() != null) ? item.getDeletedBy().toString() : "";
			}
		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Wysyłanie geolokalizacji", SWT.CENTER) {
			public Object getValue(Property item) {
				return item.isSendGeolocation() ? "tak" : "nie";
			}
 		});
		fHistoryList.bindColumn(new ObjectDataBinding<Property>("Zmiana opisu", SWT.CENTER) {
			public Object getValue(Property item) {
				// State codes 1, 2 and 3 map to add, update and remove labels; any other code
				// gives an empty cell.
				switch (item.getDescriptionModifyState()) {
					case 1:
						return "dodanie";
					case 2:
						return "aktualizacja";
					case 3:
						return "usunięcie";
				}
				return "";
			}
		});
		
		
		// Sortowanie
		TableColumn[] tc = fHistoryList.getTable().getColumns();
		// Marks the first column titled "Data modyfikacji" as the sort column, in ascending
		// direction, and stops at that match.
		for (TableColumn column : tc) {
			if ("Data modyfikacji".equals(column.getText())) {
				fHistoryList.getTable().setSortColumn(column);
				fHistoryList.getTable().setSortDirection(SWT.UP);
				break;
			}
		}
	}
	
	
	/**
	 * The data fetch runs in the job. Only the table update is passed through syncExec, so it runs
	 * on the UI thread.
	 */
	private void viewHistory(final Offer offer) {
		// The job's worker thread and the UI runnable both read this offer.
		final Offer refreshOffer = offer;
		Job refresh = new Job("Odświeżanie") {
		
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Two work units: one for the fetch and one for the table update.
				monitor.beginTask("Pobieranie historii danych oferty", 2);
				List<Property> fetched = null;
				try {
					// History is fetched only for Property offers; for any other offer, fetched
					// stays null and the table keeps its previous rows.
					if (refreshOffer instanceof Property) {
						fetched = Platform5000UI.getDefault().getPropertyDAO().getDataHistory(refreshOffer.getId());
					}
				} catch (PlatformDataException e1) {
					// A failed fetch is printed and an empty history is shown.
					e1.printStackTrace();
					fetched = new ArrayList<Property>();
				}
				monitor.worked(1);
				final List<Property> loaded = fetched;
				 // syncExec blocks the job thread until the UI update has finished, so
				 // monitor.done runs only after the table has been updated.
				 Display.getDefault().syncExec(new Runnable() {
				        public void run() {
				        	// Skips the update when the dialog was closed before the fetch
				        	// finished, since the table widget is then disposed.
				        	if (fHistoryList.getTable().isDisposed())
				        		return;
				        	if (loaded != null) {
				        		history = loaded;
				        	}
							try {
								// PROPERTY_READ_ID is run only when the user may use it, and
								// failures there are only printed. A failed PROPERTY_READ, by
								// contrast, empties the history, so no rows are shown.
								if (Platform5000UI.can(ActivityList.PROPERTY_READ_ID, refreshOffer)) {
									try {
										Platform5000UI.exec(ActivityList.PROPERTY_READ_ID, refreshOffer);
									} catch (AuthorizationException e) {
										e.printStackTrace();
									}
								}
								try {
									Platform5000UI.exec(ActivityList.PROPERTY_READ, refreshOffer);
								} catch (AuthorizationException e) {
									e.printStackTrace();
									history = new ArrayList<Property>();
								}
							fHistoryList.setInput(history);
							fHistoryList.refresh();
							historyColorProvider.run();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
							monitor.worked(1);
				        }
				    });
				 monitor.done();
				 return Status.OK_STATUS;
			}
		};
		// Marks the fetch as a long-running job.
		refresh.setPriority(Job.LONG);
		// Shows progress for the job in a dialog over the active shell; the job is scheduled right
		// after this call.
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
		refresh.schedule();
        
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button is a close button with OK_ID, so closing the dialog this way returns OK.
		createButton(parent, IDialogConstants.OK_ID, "&Zamknij", true);
	}
	
	public void create() {
		// The title and image are set after super.create has built the title area. Packing then
		// sizes the shell to the table's 600 by 400 size hint.
		super.create();
		this.setTitle("Historia zmian danych oferty");
		this.setTitleImage(Platform5000UI.createImage(this.getShell(), "images/history_title.png"));
		this.getShell().pack(true);
	}

	private List<Offer> getOffers() {
		return offers;
	}

	/**
	 * Must be called before the dialog is opened; the list is stored as given and later read by
	 * index.
	 */
	public void setOffers(List<Offer> offers) {
		this.offers = offers;
	}
	
	
}
