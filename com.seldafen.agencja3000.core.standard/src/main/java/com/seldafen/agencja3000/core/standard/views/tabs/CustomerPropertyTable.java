/*
 * Lists the property offers linked to one customer. The shared CustomerOfferTable base gets its
 * columns, its add, open and remove actions and its count title from here. bindColumns maps each
 * Property to a cell value and, where needed, to display text, and the perform methods act on the
 * one selected offer. refresh fetches offer headers on a background thread under refreshLock,
 * drops those the user may not read, and brackets the work with startRefresh and finishRefresh.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.actions.PropertyDeleteAction;
import com.seldafen.agencja3000.common.ui.actions.PropertyOpenAction;
import com.seldafen.agencja3000.common.ui.list.CustomerOfferTable;
import com.seldafen.agencja3000.common.ui.wizards.NewPropertyWizard;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.NumericBinding;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CustomerPropertyTable extends CustomerOfferTable
{
	public CustomerPropertyTable( IEditorView editor, Composite parent, Customer customer )
	{
		super( editor, parent, customer, "com.seldafen.agencja3000.customer.properties.list" );

		// The title, labels and images go through the base setters; the add and open entries get
		// images, while the remove entry gets only a label.
		setListTitle( "Oferty" );
		setAddLabel( "Dodaj ofertę" );
		setAddImage( Platform5000UI.createImage( parent, "images/house_add.png" ) );
		setOpenLabel( "Otwórz ofertę" );
		setOpenImage( Platform5000UI.createImage( parent, "images/house.png" ) );
		setRemoveLabel( "Usuń ofertę" );
	}

	@Override
	protected void bindColumns( MTableViewer viewer )
	{
		// Columns are bound in display order. Each anonymous binding returns the cell value from
		// getValue and, where overridden, the shown text from getText; for example, the creation
		// date keeps the raw date as its value but shows it as formatted date and time.
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Numer", SWT.RIGHT )
		{

			@Override
			public Object getValue( Property item )
			{
				return item.getSecondaryId();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Typ", SWT.NONE )
		{

			@Override
			public Object getValue( Property item )
			{
				return item.getTypeDescription();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Data utworzenia", SWT.NONE )
		{

			@Override
			public Object getValue( Property item )
			{
				return item.getCreateDate();
			}

			@Override
			public String getText( Property item )
			{
				// A missing creation date shows as an empty cell and never reaches the date
				// formatter.
				return item.getCreateDate() != null ? DatePreference.getDefault().getDateAndTime( item.getCreateDate() ) : "";
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Utworzona przez", SWT.NONE )
		{

			@Override
			public Object getValue( Property item )
			{
				return item.getCreateBy();
			}

			@Override
			public String getText( Property item )
			{
				if (item.getCreateBy() != null)
					return item.getCreateBy().toString();
				else
					return "";
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Lokalizacja", SWT.NONE )
		{

			@Override
			public Object getValue( Property item )
			{
				return item.getLocation();
			}

			@Override
			public String getText( Property item )
			{
				// A missing location shows as " - ", while the other empty text cells are left
				// blank.
				if (item.getLocation() != null)
					return item.getLocation().getDisplayName();
				else
					return " - ";
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Ulica", SWT.NONE )
		{

			@Override
			public Object getValue( Property item )
			{
				return item.getStreet() != null ? item.getStreet().getName() : "";
			}
		} );
		// The second argument of NumericBinding is a unit: empty for counts, "m²" for areas and
		// "zł" for prices.
		getViewer().bindColumn( new NumericBinding<Property>( "L. pięter", "", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getFloorsNr();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Piętro", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getFloor();
			}

			@Override
			public String getText( Property item )
			{
				// Null is checked first because comparing with 0 unboxes the value. Floor 0 shows
				// as "parter", null as blank, and any other number as its digits, so 3 gives "3".
				if (item.getFloor() == null)
					return "";
				else if (item.getFloor() == 0)
					return "parter";
				else
					return item.getFloor().toString();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "L. pokoi", "", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getRoomsNr();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "L. pomieszczeń", "", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getPlacesNr();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "Pow. mieszkalna", "m²", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getLivingArea();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "Pow. biura", "m²", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getAvailableOfficeArea();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "Pow. dostępna", "m²", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getAvailableArea();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "Pow. działki", "m²", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getPlotArea();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Forma własności", SWT.LEFT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getOwnershipType();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Typ budynku", SWT.LEFT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getBuildingType();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Materiał budowy", SWT.LEFT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getBuildingMaterial();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Wym. działki", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				// Both dimensions are needed: length 20 and width 35 give "20x35 m", and if either
				// is missing the cell is blank.
				if (item.getLength() == null || item.getWidth() == null)
					return "";
				else
					return item.getLength() + "x" + item.getWidth() + " m";
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Typ działki", SWT.LEFT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getPlotType();
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "Cena sprzedaży", "zł", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				// A missing price gives null, and a price already in the default currency gives
				// its plain value.
				if (item.getSalePrice() == null)
					return null;
				else if (item.getSalePrice().getCurrency().equals( getCurrencyManager().getDefault() ))
					return item.getSalePrice().getValue();
				else
				{
					// show the price in the default currency when it can be converted
					Price price = getCurrencyManager().convert( item.getSalePrice(), getCurrencyManager().getDefault() );
					// When convert returns null, the cell gets the original Price object instead
					// of a number.
					if (price == null)
						return item.getSalePrice();
					else
						return price.getValue();
				}
			}
		} );
		getViewer().bindColumn( new NumericBinding<Property>( "Cena wynajmu", "zł", SWT.RIGHT )
		{
			@Override
			public Object getValue( Property item )
			{
				// The rent price follows the same three cases as the sale price: null, already in
				// the default currency, or converted, with the original Price as the fallback.
				if (item.getRentPrice() == null)
					return null;
				else if (item.getRentPrice().getCurrency().equals( getCurrencyManager().getDefault() ))
					return item.getRentPrice().getValue();
				else
				{
					Price price = getCurrencyManager().convert( item.getRentPrice(), getCurrencyManager().getDefault() );
					if (price == null)
						return item.getRentPrice();
					else
						return price.getValue();
				}
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Property>( "Osoba prowadząca", "actualAgent", SWT.LEFT )
		{
			@Override
			public Object getValue( Property item )
			{
				return item.getActualAgent() != null ? item.getActualAgent().toString() : "";
			}
		} );
		// The archive flag column is added only when online, so online and offline sessions have
		// different column counts.
		if (!Platform5000UI.getDefault().isOffline())
		{
			getViewer().bindColumn( new ObjectDataBinding<Property>( "Oferta archiwalna", SWT.LEFT )
			{
				@Override
				public Object getValue( Property item )
				{
					if (item.isArchived())
						return "tak";
					else
						return "nie";
				}
			} );
		}
	}

	@Override
	protected void performAdd()
	{
		try
		{
			// The wizard is preset with this table's customer, so a new offer starts linked to
			// that customer.
			NewPropertyWizard wizard = new NewPropertyWizard();
			wizard.setAutoCustomer( getCustomer() );

			// open blocks until the wizard closes; this method does not refresh the list
			// afterwards.
			WizardDialog dialog = new WizardDialog( Display.getDefault().getActiveShell(), wizard );
			dialog.open();

		}
		catch (PlatformDataException ex)
		{
			// A failure while setting up the wizard is printed and shown to the user, and no wizard opens.
			ex.printStackTrace();
			MessageDialog.openError( Display.getDefault().getActiveShell(), "Dodaj ofertę", ex.getLocalizedMessage() );
		}
	}

	@Override
	protected void performOpen()
	{
		if (getSelectedOffer() == null)
			return;
		PropertyOpenAction action = new PropertyOpenAction( (Property)getSelectedOffer() );
		action.run();
	}

	@Override
	protected void performRemove()
	{
		if (getSelectedOffer() == null)
			return;
		PropertyDeleteAction action = new PropertyDeleteAction();
		// The delete action takes an array, so the single selection is wrapped in a one-element
		// array.
		action.setProperties( new Property[] { (Property)getSelectedOffer() } );
		action.run();
	}

	@Override
	protected String getListTitle( int size )
	{
		// Builds the count title; for example, size 4 gives "4 " followed by whichever of the
		// three forms Plural.get chooses for 4.
		return new StringBuilder().append( size ).append( " " ).append( Plural.get( size, "oferta", "oferty", "ofert" ) ).toString();
	}

	public void refresh()
	{
		// A refresh that is still running completes first; the next one waits for it, so only one thread fills the headers at a time.
		refreshThread = new Thread("customerPropertyListRefresh")
		{
			// This body runs on the new thread, so the UI thread is not held during the DAO call.
			public void run()
			{
				synchronized (refreshLock)
				{
				startRefresh( "pobieranie ofert" );

				try
				{
					// A fresh empty list is set before the fetch, so if the DAO throws, the table
					// ends up empty and does not keep old rows.
					setHeaders( new ArrayList<>() );
					getHeaders().addAll( Platform5000UI.getDefault().getPropertyDAO().getHeaders( getCustomer(), Platform5000UI.getDefaultLocale() ) );
					// drop the offers the user is not allowed to read
					for (int i = getHeaders().size() - 1; i >= 0; i--)
					{
						// Walking from the end keeps the indexes of unchecked entries stable when
						// one is removed; with 3 headers, removing index 2 leaves indexes 0 and 1
						// untouched.
						if (!Platform5000UI.can( ActivityList.PROPERTY_READ, getHeaders().get( i ) ))
							getHeaders().remove( i );
					}
				}
				catch (PlatformException e)
				{
					// A fetch failure is only printed, and the filter loop is skipped with it
					// because it sits in the same try.
					e.printStackTrace();
				}

				// finishRefresh runs after both success and a caught PlatformException, still
				// inside the lock.
				finishRefresh();
				}
			}
		};
		// start returns at once, so callers must not assume the headers are filled when refresh
		// returns.
		refreshThread.start();
	}
}
