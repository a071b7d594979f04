/*
 * Searches properties: a checkbox table whose offer number, location and street columns come
 * before the base customer columns. The selection listener turns the checked rows and the
 * highlighted row into the selected offers. searchOfferByFilter loads property headers, removes
 * those the user may not read while activity checks are on, and returns them in reverse order.
 */
package com.seldafen.platform3000.rcp.toolkit.ui;

import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SearchPropertyComposite extends SearchOfferComposite
{
	public SearchPropertyComposite(Composite parent)
	{
		// The CHECK style makes setInput tick the first result row.
		super(parent, SWT.SINGLE | SWT.CHECK | SWT.BORDER);
		offerSecondaryIdLabel.setText("Numer oferty:"); //$NON-NLS-1$
	}

	@Override
	protected void bindColumns()
	{
		viewer.bindColumn(new ObjectDataBinding<Property>("Numer oferty", "secondaryId", SWT.RIGHT)
		{
			@Override
			public Object getValue(Property item)
			{
				return item.getSecondaryId();
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Property>("Lokalizacja", SWT.NONE)
		{
			@Override
			public Object getValue(Property item)
			{
				return item.getLocation();
			}

			@Override
			public String getText(Property item)
			{
				return (item.getLocation() != null ? item.getLocation().getDisplayName() : "");
			}
		});

		viewer.bindColumn(new ObjectDataBinding<Property>("Ulica", "street", SWT.NONE)
		{
			@Override
			public Object getValue(Property item)
			{
				return item.getStreet();
			}
		});

		// Every checked row is collected; if the highlighted row is one of them, all checked rows
		// become the selection. For example, with A and B checked, clicking A selects [A, B].
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (!event.getSelection().isEmpty())
				{
					List<Offer> result = new ArrayList<Offer>();
					Object highlighted = null;
					boolean useSelected = false;
					
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection != null)
						highlighted = selection.getFirstElement();

					for (Object object : viewer.getCheckedElements())
					{
						result.add((Offer) object);
						if (highlighted != null && highlighted.equals(object))
							useSelected = true;
					}

					// a highlighted row that is not checked replaces the checked ones
					if (!useSelected && highlighted != null)
					{
						// For example, with A and B checked, clicking an unchecked C selects only
						// [C].
						result = new ArrayList<Offer>();
						result.add((Offer) highlighted);
					}

					setSelectedOffers(result);
				}
			}
		});

		// The base customer columns are added after the property columns.
		super.bindColumns();
	}

	@Override
	protected List<Offer> searchOfferByFilter(Filter filter)
	{
		List<Offer> found = new ArrayList<Offer>();
		
		List<Property> properties = new ArrayList<Property>();
		
		try
		{
			// On a filter error the trace is printed and the empty list is kept, so the search
			// shows no rows.
			properties = Platform5000UI.getDefault().getPropertyDAO().getHeaders(filter);
		}
		catch (PlatformFilterException e)
		{
			e.printStackTrace();
		}

		// Removing from the end keeps the indices of rows not yet visited valid.
		if (isCheckActivities())
			for (int i = properties.size() - 1; i >= 0; i--)
				if (!Platform5000UI.can(ActivityList.PROPERTY_READ, properties.get(i)))
					properties.remove(i);

		// Copies the headers in reverse, so [P1, P2, P3] becomes [P3, P2, P1].
		for (int i = properties.size() - 1; i >= 0; i--)
			found.add(properties.get(i));

		return found;
	}
}
