/*
 * A request editor tab that shows the request's customer in a CustomerDisplayPart and keeps it
 * current when the platform reports customer changes. The part registers itself as a platform
 * event listener when constructed and unregisters in dispose. createTabControl builds the display
 * and fills it from the request. A CustomerEvent whose id matches the shown customer causes a
 * reload from the customer DAO on the UI thread, which updates both the request and the display.
 */
package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.views.tabs.CustomerDisplayPart;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.events.CustomerEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RequestIdentificationPart extends RequestEditPart implements IPlatformEventListener
{

	private CustomerDisplayPart customerDisplayPart;

	public RequestIdentificationPart()
	{
		// The listener stays registered from construction until dispose removes it.
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
	@Override
	public void createTabControl(IEditorView editor, Composite parent)
	{
		super.createTabControl(editor, parent);
		customerDisplayPart = new CustomerDisplayPart(parent, editor);
		parent.setEnabled(true);
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.setLayout(new GridLayout(1, false));
		// fillForm writes into customerDisplayPart, so it must run after that part is created.
		fillForm();
		layoutForm();
	}

	public boolean isShowTab(IEditorView editor)
	{
		// When the request has a customer, visibility depends on the CUSTOMER_READ permission for
		// that customer. Without one, the tab is hidden only when the platform is offline.
		if (getRequest() != null && getRequest().getCustomer() != null)
		{
			if (!Platform5000UI.can(ActivityList.CUSTOMER_READ, getRequest().getCustomer()))
				return false;
		} else if (Platform5000UI.getDefault().isOffline())
		{
			return false;
		}
		return true;
	}

	public String isValid()
	{
		return null;
	}

	public void setFocus()
	{
		layoutForm();
	}

	private void fillForm()
	{
		if (getRequest() == null)
			return;
		customerDisplayPart.setCustomer(getRequest().getCustomer());
	}
	@Override
	public void onPlatformEvent(PlatformEvent event)
	{
		if (event instanceof CustomerEvent)
			fireEvent((CustomerEvent) event);

	}
	private void fireEvent(final CustomerEvent event)
	{
		if (getRequest() == null)
			return;
		// only react to changes of the customer shown in this request
		if (getRequest().getCustomer() == null || getRequest().getCustomer().getId() != event.getCustomerId())
			return;
		// syncExec runs the reload on the UI thread, where the widgets may be touched, and blocks
		// the calling thread until it finishes.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				try
				{
					Customer customer = Platform5000UI.getDefault().getCustomerDAO().getById(event.getCustomerId());
					// If the customer can no longer be found, the request and the display keep
					// their old values.
					if (customer == null)
						return;
					getRequest().setCustomer(customer);
					customerDisplayPart.setCustomer(customer);
					layoutForm();
				} catch (PlatformException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	public void dispose()
	{
		// Unregistering before super.dispose means no further events reach this part once its
		// controls are gone.
		Platform5000UI.getDefault().removePlatformEventListener(this);
		super.dispose();
	}

}
