/*
 * Provides a workbench view that edits one customer on top of MultipleEditViewPart and guards
 * editing with a server-side lock. setReadOnly(false) checks offline mode, the lock manager and
 * the CUSTOMER_MODIFY permission before enabling edits, and takes a lock through setLock. setLock
 * schedules two display timers: one asks the user to extend the lock, the other forces the form
 * closed when it runs out; releaseLock cancels both. Saving writes through the customer DAO only
 * if the lock manager allows the put, then reloads the customer and refreshes the customer list
 * view. The customer id is kept in the view memento so init can reopen the customer read-only.
 */
package com.seldafen.agencja3000.common.ui.editors;

import com.seldafen.agencja3000.common.ui.views.CustomerListView;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Address;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;
import com.seldafen.platform3000.model.interfaces.ILockManager;
import com.seldafen.platform3000.model.utils.CustomerTitle;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class CustomerEditForm extends MultipleEditViewPart implements ISaveablePart, ISaveablePart2
{
	/**
	 * Memento key under which saveState stores and init reads the customer id.
	 */
	public static final String TAG_CUSTOMERID = "CustomerEditId";
	
	public static final String ID = "com.seldafen.agencja3000.customer.edit";
	protected final Log log = LogFactory.getLog(getClass());
	private Customer customer = null;
	/**
	 * Clone taken by cacheRestorableObject; doRestoreObject swaps it back in.
	 */
	private Customer restorableCustomer = null;
	
	/**
	 * Rebuilt on each setLock; the timer runnables close and reopen them.
	 */
	private MessageDialog dialogLockAsk;
	private MessageDialog dialogLockExpired;
	/**
	 * Once false, setLock and both timer runnables return at once; only doSaveObject and dispose
	 * clear it, and nothing here sets it back.
	 */
	private boolean allowNewLock = true;
	/**
	 * True while this view holds the lock; releaseLock clears it only after the lock manager has
	 * removed the lock.
	 */
	private boolean isLocked = false;
	/**
	 * Set by the timeout timer so that a late Yes in the extension dialog cannot take a new lock.
	 */
	private boolean lockExpired = false;
	
	
	@Override
	public Object getObject(Locale locale)
	{
		return customer;
	}

	@Override
	public Object getObjectPart(Class clazz, Locale locale)
	{
		// Address requests get the customer's own address object, Customer requests the customer,
		// and any other class gets null.
		if ( Address.class.equals(clazz) )
		{		
			return getCustomer().getAddress();
		}
		else if ( Customer.class.equals(clazz) )
		{		
			return getCustomer();
		}
		return null;
	}
	
	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		// A null customer is ignored, leaving the current customer, selection and title as they
		// were.
		if ( customer != null )
		{
			this.customer = customer;
			getSelectionProvider().setSelection(new StructuredSelection(getCustomer()));
			fillForm();
			updateFormTitle(customer, isReadOnly());
		}
	}
	
	@Override
	public void fillForm()
	{
		// The fill is skipped until a customer is set, since the title is built from it.
		if ( getCustomer() != null )
		{
			updateFormTitle(customer, isReadOnly());
			super.fillForm();
		}
	}

	private void updateFormTitle(Customer c, boolean readOnly)
	{
		CustomerTitle title = new CustomerTitle(c);
		setPartName(title.toString());
		getForm().setText("Kontrahent "+title.toString());
		getForm().setImage(getTitleImage());
	}
	
	@Override
	protected void createFormControls(Composite parent)
	{
		super.createFormControls(parent);
		// Named separators act as group markers that toolbar contributions can be placed into.
		IToolBarManager manager = getForm().getToolBarManager();
		manager.add(new Separator("basic"));
		manager.add(new Separator("filter"));
		manager.add(new Separator("additions"));
		manager.add(new Separator("list"));
		manager.update(false);
	}
	
	@Override
	public Boolean setReadOnly(boolean readOnly)
	{
		if ( getCustomer() == null ) throw new RuntimeException("Brak danych kontrahenta!");
		
		// Offline, an edit request is downgraded to read-only after a warning and then takes the
		// read-only path below.
		if ( ! readOnly && Platform5000UI.getDefault().isOffline() )
		{
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
				"Program pracuje w trybie awaryjnym", 
				"Edycja danych nie jest mo\u017cliwa w trybie awaryjnym.");
			readOnly = true;
		}
		
		// A lock is sought only when switching to edit mode without already holding one; an edit
		// request while locked goes straight to the permission check.
		if ( ! readOnly && ! isLocked )
		{
			try
			{
				if ( ! getLockManager().canEdit(getCustomer()) )
				{
					// Another user holds the lock: if it may be taken over, the user confirms and
					// setLock takes it; otherwise a warning is shown and the form is forced
					// read-only.
					if ( getLockManager().canStealLock(getCustomer()))
					{
						Boolean removeLock = MessageDialog.openConfirm(Display.getDefault().getActiveShell(), 
								"Dane kontrahenta zablokowane",
								"Dane kontrahenta s\u0105 zablokowane przez "+getLockManager().getLockedBy(getCustomer())+".\nCzy chcesz edytowa\u0107 dane tego kontrahenta?");
						if ( ! removeLock ) return false;
						setLock();
					}
					else
					{
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
								"Dane kontrahenta zablokowane", 
								"Dane kontrahenta s\u0105 zablokowane"+(getLockManager().getLockedBy(getCustomer()) != null ? " przez "+getLockManager().getLockedBy(getCustomer()) : "")+"!");
						// The recursive call takes the read-only path, which skips the lock and
						// permission checks and only sets the base class read-only.
						setReadOnly(true);
						return false;
					}
				}
				else
				{
					setLock();
				}
			}
			catch (PlatformDataException e)
			{
				// A lock lookup failure is only printed, and the method goes on to the permission
				// check.
				e.printStackTrace();
			}
		}
		
		// Sprawdza uprawnienia
		if ( ! Platform5000UI.can(ActivityList.CUSTOMER_MODIFY, getCustomer()) && ! readOnly )
		{
			// A lock taken above is released again, so a user without rights does not keep the
			// customer locked.
			if ( isLocked() ) releaseLock();
			new ErrorMessage("Brak uprawnie\u0144 do edycji kontrahenta!").showAssync();
			return false;
		}
		
		super.setReadOnly(readOnly);
		
		return true;
	}

	@Override
	protected void doSaveObject() throws PlatformException
	{
		// New locks are turned off first, so setLock and the lock timers stop acting for the rest
		// of this view's life.
		allowNewLock = false;
		ICustomerDAO dao = Platform5000UI.getDefault().getCustomerDAO();
		// canPut decides whether the save goes through; otherwise only a warning is shown and
		// nothing is written.
		if ( getLockManager().canPut(getCustomer()) )
		{
			dao.put(getCustomer());
			// Reloading by id replaces the edited object with the stored one and refreshes
			// selection, form and title through setCustomer.
			setCustomer(dao.getById(getCustomer().getId()));
			// The customer list view, if open, is refreshed on the next UI cycle.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					IViewPart part = getSite().getPage().findView("com.seldafen.agencja3000.customer.list");
					if ( part instanceof CustomerListView )
					{
						((CustomerListView)part).refresh(false);
					}
				}
			});
		}
		else
		{
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "B\u0142\u0105d zapisu", "Nie mo\u017cesz zapisa\u0107 danych, gdy\u017c zosta\u0142y zmienione przez innego u\u017cytkownika!");
		}
	}

	@Override
	protected void cacheRestorableObject()
	{
		restorableCustomer = (Customer)customer.clone();
	}

	@Override
	protected void doRestoreObject()
	{
		try
		{
			// The snapshot is pushed into the DAO cache before it replaces customer; if that
			// fails, the edited object stays in place.
			Platform5000UI.getDefault().getCustomerDAO().updateCacheData(restorableCustomer);
			customer = restorableCustomer;
		}
		catch (PlatformException e)
		{
			e.printStackTrace();
		}
	}

	public IViewPart getView(String viewId, String secondaryId)
	{
		IViewReference ivr = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findViewReference(viewId, secondaryId);
		// Returns the view only when it already exists and is a MultipleEditViewPart, else null;
		// getView(false) does not create or restore a view.
		if ( ivr != null && ivr.getView(false) instanceof MultipleEditViewPart )
		{
			return ivr.getView(false);
		}
		else
		{
			return null;
		}
	}
	
	@Override
    protected Point getFolderSize()
	{
		return new Point(400,650);
	}

	@Override
	public void setFocus()
	{
		super.setFocus();
	}
	
	@Override
	public void dispose()
	{
		// New locks are blocked before the lock is removed, so a timer firing during teardown
		// cannot lock the customer again.
		allowNewLock = false;
		removeLock();
		customer = null;
		restorableCustomer = null;
		super.dispose();
	}
	
	protected ILockManager getLockManager()
	{
		return Platform5000UI.getDefault().getLockManager();
	}
	
	////////////////////////////////////////////////////////////////////
	// Zapisywanie i odtwarzanie
	////////////////////////////////////////////////////////////////////

	@Override
	public void saveState(IMemento memento)
	{
		super.saveState(memento);
		if ( memento != null && getCustomer() != null )
		{
			memento.putInteger(TAG_CUSTOMERID, getCustomer().getId());
		}
	}

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		super.init(site, memento);
		
		if ( memento != null )
		{
			try
			{
				// getInteger returns null for a missing key and unboxing it throws, which the
				// outer catch turns into a warning and a close.
				int id = memento.getInteger(TAG_CUSTOMERID);
				if ( id != 0 )
				{
					try
					{
						super.setReadOnly(true); // restored like an opened form: read-only, edit only through Edytuj and its lock
						setCustomer(Platform5000UI.getDefault().getCustomerDAO().getById(id));
					}
					catch (PlatformDataException e)
					{
						log.warn("Brak kontrahenta o id = "+id);
						close();
					}
				}
				else
				{
					// An id of 0 means there is no customer to restore, so the view is closed.
					close();
				}
			}
			catch (Exception e)
			{
				log.warn("Nieprawid\u0142owe ID kontrahenta");
				close();
			}
		}
	}

	////////////////////////////////////////////////////////////////////
	// Blokada danych kontrahenta
	////////////////////////////////////////////////////////////////////
	
	final Runnable timerLockExtend = new Runnable()
	{
		// Fired by the first timer that setLock schedules: it cancels its own pending run, closes
		// any open lock dialog and asks whether to extend the lock.
		public void run()
		{
			if ( ! isAllowNewLock() ) return; 
			Display.getDefault().timerExec(-1, timerLockExtend);
			dialogLockAsk.close();
			dialogLockExpired.close();
			int result = dialogLockAsk.open();
			// Index 0 is the Yes button; if the timeout fired while this modal dialog was open,
			// lockExpired blocks the renewal.
			if ( result == 0 && ! lockExpired ) // Przedłużenie blokady
			{
				// The pending timeout is cancelled before setLock schedules both timers afresh.
				Display.getDefault().timerExec(-1, timerLockTimeout);
				setLock();
			}
		}
	};
	
	final Runnable timerLockTimeout = new Runnable()
	{
		public void run()
		{
			// Fired by the second setLock timer when the lock runs out: it marks the form for a
			// forced close and replaces any open dialog with the expiry notice.
			if ( ! isAllowNewLock() ) return; 
			Display.getDefault().timerExec(-1, timerLockTimeout);
			setForceClose(true);
			lockExpired = true;
			dialogLockAsk.close();
			dialogLockExpired.close();
			dialogLockExpired.open();
		}
	};
	
	protected void setLock()
	{
		if ( ! isAllowNewLock() ) return; 
		// Both dialogs are rebuilt on every call so they carry the current customer's secondary
		// id; No, at index 1, is the default in the extension prompt.
		dialogLockAsk = new MessageDialog(Display.getDefault().getActiveShell(), "Zbli\u017ca si\u0119 koniec blokady", null, "Zbli\u017ca si\u0119 koniec blokady danych kontrahenta "+getCustomer().getSecondaryId()+".\nJe\u015bli nie przed\u0142u\u017cysz blokady to za 10 minut dane kontrahenta zostan\u0105 zamkni\u0119te.\nCzy chcesz przed\u0142u\u017cy\u0107 blokad\u0119?", MessageDialog.QUESTION, new String[] { "&Tak", "&Nie" }, 1);
		dialogLockExpired = new MessageDialog(Display.getDefault().getActiveShell(), "Koniec blokady danych kontrahenta", null, "Blokada danych kontrahenta dobieg\u0142a ko\u0144ca. Kontrahent "+getCustomer().getSecondaryId()+" zostanie zamkni\u0119ty.\nJe\u015bli by\u0142y jakie\u015b zmiany to b\u0119dzie mo\u017cna je zapisa\u0107.", MessageDialog.WARNING, new String[] { "&OK" }, 0);
		
		try
		{	
			getLockManager().performSetLock(getCustomer());
			// Pytanie o przedłużenie po 50 minutach, zamknięcie po 60 minutach
			Display.getDefault().timerExec((3000000), timerLockExtend);
			Display.getDefault().timerExec((3600000), timerLockTimeout);
			// The flags change only after the lock manager accepts; since SWT keeps one pending
			// run per runnable, each renewal restarts both countdowns.
			isLocked = true;
			lockExpired = false;
		} 
		catch (PlatformDataException e)
		{
			// If taking the lock fails, any timers left from an earlier lock are cancelled and
			// isLocked keeps its old value.
			Display.getDefault().timerExec(-1, timerLockExtend);
			Display.getDefault().timerExec(-1, timerLockTimeout);
			e.printStackTrace();
		}
	}
	
	public void removeLock()
	{
		// Nothing is released when no lock is held.
		if ( ! isLocked() ) return;
		releaseLock();
	}
	
	private void releaseLock()
	{
		// The timers are cancelled first so that no prompt or forced close follows a released
		// lock.
		Display.getDefault().timerExec(-1, timerLockExtend);
		Display.getDefault().timerExec(-1, timerLockTimeout);
		try
		{
			getLockManager().performRemoveLock(getCustomer());
			isLocked = false;
		}
		catch (PlatformDataException e)
		{
			// If removal fails, isLocked stays true, so a later removeLock tries again.
			e.printStackTrace();
		}	
	}
	
	public boolean isLocked()
	{
		return isLocked;
	}
	
	public boolean isAllowNewLock()
	{
		return allowNewLock;
	}
}
