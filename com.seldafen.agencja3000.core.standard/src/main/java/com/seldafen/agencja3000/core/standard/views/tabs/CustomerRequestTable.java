/*
 * Lists the requests linked to one customer. The shared CustomerOfferTable base gets its columns,
 * its add, open and remove actions and its count title from here. Each column reads a Request,
 * several of them through the request's customer, and the perform methods act on the single
 * selected row. refresh loads the headers on a background thread under refreshLock, removes those
 * that fail the read permission check, and brackets the work with startRefresh and finishRefresh.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.actions.RequestDeleteAction;
import com.seldafen.agencja3000.common.ui.actions.RequestOpenAction;
import com.seldafen.agencja3000.common.ui.list.CustomerOfferTable;
import com.seldafen.agencja3000.common.ui.wizards.NewRequestWizard;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Employe;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.utils.Plural;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.ArrayList;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CustomerRequestTable extends CustomerOfferTable
{
	public CustomerRequestTable( IEditorView editor, Composite parent, Customer customer )
	{
		super( editor, parent, customer, "com.seldafen.agencja3000.customer.requests.list" );

		setListTitle( "Poszukujący" );
		setAddLabel( "Dodaj poszukującego" );
		setAddImage( Platform5000UI.createImage( parent, "images/request_add.png" ) );
		setOpenLabel( "Otwórz poszukującego" );
		setOpenImage( Platform5000UI.createImage( parent, "images/request.png" ) );
		setRemoveLabel( "Usuń poszukującego" );
	}

	@Override
	protected void bindColumns( MTableViewer viewer )
	{
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Numer", SWT.RIGHT )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getSecondaryId();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Typ", SWT.NONE )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getTypeDescription();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Data utworzenia", SWT.NONE )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getCreateDate();
			}

			@Override
			public String getText( Request item )
			{
				return item.getCreateDate() != null ? DatePreference.getDefault().getDateAndTime( item.getCreateDate() ) : "";
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Utworzona przez", SWT.NONE )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getCreateBy();
			}

			@Override
			public String getText( Request item )
			{
				if (item.getCreateBy() != null)
					return item.getCreateBy().toString();
				else
					return "";
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Imię", SWT.NONE )
		{
			@Override
			public Object getValue( Request item )
			{
				// These columns rely on each request having a customer that has a main employee; a
				// null at either step throws and does not leave the cell blank.
				Customer customer = item.getCustomer();
				Employe person = customer.getMainEmploye();
				return person.getName();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Nazwisko", SWT.NONE )
		{
			@Override
			public Object getValue( Request item )
			{
				Customer customer = item.getCustomer();
				Employe person = customer.getMainEmploye();
				return person.getSurname();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Nazwa firmy", SWT.NONE )
		{
			@Override
			public Object getValue( Request item )
			{
				Customer customer = item.getCustomer();
				// Any customer type other than 1 shows the company name, and type 1 shows a blank
				// cell.
				if (customer.getType() != 1)
					return customer.getCompanyName();
				else
					return "";
			}
		} );
		// The price bounds are passed through as they are, with no currency conversion and no
		// unit, unlike the property list's price columns.
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Cena sprzedaży (od)", SWT.RIGHT )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getSalePriceFrom();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Cena sprzedaży (do)", SWT.RIGHT )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getSalePriceTo();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Cena wynajmu (od)", SWT.RIGHT )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getRentPriceFrom();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Cena wynajmu (do)", SWT.RIGHT )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getRentPriceTo();
			}
		} );
		getViewer().bindColumn( new ObjectDataBinding<Request>( "Osoba prowadząca", "actualAgent", SWT.LEFT )
		{
			@Override
			public Object getValue( Request item )
			{
				return item.getActualAgent() != null ? item.getActualAgent().toString() : "";
			}
		} );
		// The archive column is added only when online.
		if (!Platform5000UI.getDefault().isOffline())
		{
			getViewer().bindColumn( new ObjectDataBinding<Request>( "Poszukujący archiwalny", SWT.LEFT )
			{
				@Override
				public Object getValue( Request item )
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
			NewRequestWizard wizard = new NewRequestWizard();
			// The wizard starts preset with this table's customer.
			wizard.setAutoCustomer( getCustomer() );

			WizardDialog dialog = new WizardDialog( Display.getDefault().getActiveShell(), wizard );
			dialog.open();

		}
		catch (PlatformDataException ex)
		{
			// A setup failure is only printed: no message is shown and no wizard opens.
			ex.printStackTrace();
		}
	}

	@Override
	protected void performOpen()
	{
		// With no selection there is nothing to open; otherwise the row is cast to Request.
		if (getSelectedOffer() == null)
			return;
		RequestOpenAction action = new RequestOpenAction( (Request)getSelectedOffer() );
		action.run();
	}

	@Override
	protected void performRemove()
	{
		if (getSelectedOffer() == null)
			return;
		RequestDeleteAction action = new RequestDeleteAction();
		// The single selection is wrapped in a one-element array for the delete action.
		action.setRequests( new Request[] { (Request)getSelectedOffer() } );
		action.run();
	}

	@Override
	protected String getListTitle( int size )
	{
		// For example, size 2 gives "2 " plus the form Plural.get picks for 2; the last two forms
		// passed are the same word.
		return new StringBuilder().append( size ).append( " " ).append( Plural.get( size, "poszukujący", "poszukujących", "poszukujących" ) ).toString();
	}

	public void refresh()
	{
		// A refresh that is still running completes first; the next one waits for it, so only one thread fills the headers at a time.
		refreshThread = new Thread("customerRequestListRefresh")
		{
			public void run()
			{
				synchronized (refreshLock)
				{
				startRefresh( "pobieranie poszukujących" );
				// The list is reset before the try, so the permission filter below runs on
				// whatever the fetch added, even after a failure.
				setHeaders( new ArrayList<>() );

				try
				{
					getHeaders().addAll( Platform5000UI.getDefault().getRequestDAO().getHeaders( getCustomer(), Platform5000UI.getDefaultLocale() ) );
				}
				catch (PlatformException e)
				{
					// A failed fetch is only printed and leaves the list empty.
					e.printStackTrace();
				}

				// drop the entries the user is not allowed to read
				for (int i = getHeaders().size() - 1; i >= 0; i--)
				{
					// Entries are removed from the end so that earlier indexes stay valid; each
					// request is checked against ActivityList.PROPERTY_READ.
					if (!Platform5000UI.can( ActivityList.PROPERTY_READ, getHeaders().get( i ) ))
						getHeaders().remove( i );
				}

				// finishRefresh runs inside the lock once filtering is done, whether or not the
				// fetch succeeded.
				finishRefresh();
				}
			}
		};
		// This returns at once; the headers are filled later on the background thread.
		refreshThread.start();
	}
}
