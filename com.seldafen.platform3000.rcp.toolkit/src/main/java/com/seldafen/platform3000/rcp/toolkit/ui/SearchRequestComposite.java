/*
 * Searches requests: a table without check boxes, whose location and street columns are read from
 * the location and street criteria of each request's first filter. Selecting a row makes that
 * single request the selection. searchOfferByFilter loads request headers, removes those the user
 * may not read while activity checks are on, and returns them in reverse order.
 */
package com.seldafen.platform3000.rcp.toolkit.ui;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SearchRequestComposite extends SearchOfferComposite
{
	public SearchRequestComposite(Composite parent)
	{
		// Without SWT.CHECK, setInput selects the first row but does not tick it.
		super(parent, SWT.SINGLE | SWT.BORDER);
		offerSecondaryIdLabel.setText("Numer poszukującego:"); //$NON-NLS-1$
	}

	@Override
	protected void bindColumns()
	{
		viewer.bindColumn(new ObjectDataBinding<Request>("Numer poszukującego", "secondaryId", SWT.RIGHT)
		{
			@Override
			public Object getValue(Request item)
			{
				return item.getSecondaryId();
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Request>("Lokalizacja", SWT.NONE)
		{
			@Override
			public Object getValue(Request item)
			{
				try
				{
					// Any exception while reading or casting the criterion gives null, the same as
					// a request with no first filter or no location criterion.
					return item.getFirstFilter() != null && item.getFirstFilter().getCriteria("location") != null ? (Location) item.getFirstFilter().getCriteria("location").getValue() : null;
				}
				catch (Exception e)
				{
					return null;
				}
			}

			@Override
			public String getText(Request item)
			{
				Location l = null;
				try
				{
					l = item.getFirstFilter() != null && item.getFirstFilter().getCriteria("location") != null ? (Location) item.getFirstFilter().getCriteria("location").getValue() : null;
				}
				catch (Exception e1)
				{
					// an unreadable location criterion is shown as empty text
				}
				return (l != null ? l.getDisplayName() : "");
			}

		});
		
		viewer.bindColumn(new ObjectDataBinding<Request>("Ulica","street", SWT.NONE)
		{

			@Override
			public Object getValue(Request item)
			{
				Street s = null;
				try
				{
					// A missing filter, a missing criterion or a failing read leaves s null, which
					// is shown as empty text.
					s = item.getFirstFilter()!=null && item.getFirstFilter().getCriteria("street")!=null ? 
							(Street) item.getFirstFilter().getCriteria("street").getValue() : null;
					
				}
				catch(Exception e)
				{
				}
				return (s!=null?s.getName():"");
			}
		});

		// The highlighted request alone becomes the selection.
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (!event.getSelection().isEmpty())
				{
					Request request = (Request) ((IStructuredSelection) event.getSelection()).getFirstElement();
					if (request != null)
						setSelected(request);
				}
			}
		});

		// The base customer columns are added after the request columns.
		super.bindColumns();
	}

	@Override
	protected List<Offer> searchOfferByFilter(Filter filter)
	{
		List<Offer> found = new ArrayList<Offer>();
		
		List<Request> requests = new ArrayList<Request>();
		
		try
		{
			// On a PlatformException the trace is printed and the empty list is kept, so the
			// search shows no rows.
			requests = Platform5000UI.getDefault().getRequestDAO().getHeaders(filter);
		}
		catch (PlatformException e)
		{
			e.printStackTrace();
		}

		// Removing from the end keeps the indices of rows not yet visited valid.
		if (isCheckActivities())
			for (int i = requests.size() - 1; i >= 0; i--)
				if (!Platform5000UI.can(ActivityList.REQUEST_READ, requests.get(i)))
					requests.remove(i);

		// Copies the headers in reverse, so [R1, R2, R3] becomes [R3, R2, R1].
		for (int i = requests.size() - 1; i >= 0; i--)
			found.add(requests.get(i));

		return found;
	}
}
