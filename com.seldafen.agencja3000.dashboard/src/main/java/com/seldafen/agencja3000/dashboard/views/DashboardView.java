/*
 * Scrollable view that takes its parts from the registry and forwards its own open, close,
 * activate and deactivate events to each of them. Refreshes run as one thread per list part, and a
 * shared thread counter decides when the form shows as busy. Once the count reaches zero, the
 * layout is rebuilt. That layout puts parts in one column, or in two columns when the view is
 * wider than 1000 pixels. createFormControls builds parts before it lays out or refreshes, because
 * both of those return early while parts is null.
 */
package com.seldafen.agencja3000.dashboard.views;

import com.seldafen.agencja3000.dashboard.views.parts.AbstractDashboardPart;
import com.seldafen.agencja3000.dashboard.views.parts.DashboardListViewPart;
import com.seldafen.agencja3000.dashboard.views.parts.DashboardPartRegistry;
import com.seldafen.agencja3000.dashboard.views.parts.DashboardRefreshThread;
import com.seldafen.platform3000.rcp.toolkit.forms.MScrolledViewPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;

public class DashboardView extends MScrolledViewPart
{
	/**
	 * Id used by the startup step and the handler to find and open this view.
	 */
	public static final String ID = "com.seldafen.agencja3000.dashboard.view";
	private ScrolledComposite scrolledBody;
	private Composite partsBody;
	private List<AbstractDashboardPart> parts;
	/**
	 * Threads started by the last refresh; the next refresh interrupts and clears them before
	 * starting new ones.
	 */
	private List<DashboardRefreshThread> refreshQueue = new ArrayList<DashboardRefreshThread>();
	/**
	 * Busy counter read by updateView; decreaseThreadCount never lets it fall below zero, and
	 * refresh resets it to zero.
	 */
	private int threadCount = 0;
	private IPartListener partListener;

	@Override
	protected void createFormControls(Composite parent)
	{
		getForm().setImage(getTitleImage());
		IToolBarManager manager = getForm().getToolBarManager();
		manager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		manager.update(true);

		// Only a vertical bar is used; the content expands horizontally to the view width.
		scrolledBody = new ScrolledComposite(parent, SWT.MULTI | SWT.V_SCROLL);
		scrolledBody.setLayout(new GridLayout());
		scrolledBody
				.setLayoutData(new GridData(GridData.FILL_BOTH));

		partsBody = new Composite(scrolledBody, SWT.NULL);

		scrolledBody.setExpandHorizontal(true);
		scrolledBody.setExpandVertical(true);
		scrolledBody.setContent(partsBody);

		// Parts must exist before the listener, layout and refresh below, or those calls have
		// nothing to act on.
		createParts(partsBody);

		// The listener hears events for every part on the page, so each callback compares site ids
		// to forward only this view's events. It is kept in a field so dispose can remove it.
		getSite().getPage().addPartListener(partListener = new IPartListener()
		{
			public void partActivated(IWorkbenchPart part)
			{
				if (part.getSite().getId()
						.equals(DashboardView.this.getSite().getId()))
				{
					DashboardView.this.sendOnActivated();
				}
			}

			public void partBroughtToTop(IWorkbenchPart part)
			{

			}

			public void partClosed(IWorkbenchPart part)
			{
				if (part.getSite().getId()
						.equals(DashboardView.this.getSite().getId()))
				{
					DashboardView.this.sendOnClosed();
				}
			}

			public void partDeactivated(IWorkbenchPart part)
			{
				if (part.getSite().getId()
						.equals(DashboardView.this.getSite().getId()))
				{
					DashboardView.this.sendOnDeactivated();
				}
			}

			public void partOpened(IWorkbenchPart part)
			{
				if (part.getSite().getId()
						.equals(DashboardView.this.getSite().getId()))
				{
					DashboardView.this.sendOnOpened();
				}
			}
		});

		getToolkit().adapt(scrolledBody);
		layoutForm();

		// Resizing must rerun the layout, because the one or two column choice depends on the
		// current width.
		parent.addControlListener(new ControlAdapter()
		{
			@Override
			public void controlResized(ControlEvent e)
			{
				layoutForm();
			}
		});

		// The first refresh is not forced.
		refresh(false);
	}

	private void createParts(Composite parent)
	{
		parts = DashboardPartRegistry.getInstance().getParts();
		for (AbstractDashboardPart part : parts)
		{
			// Each part gets a link back to the view before its client is created under partsBody.
			part.setView(this);
			part.createClient(parent);
		}
	}

	public void sendOnActivated()
	{
		// zabezpieczenie na wypadek wjazdu na związek ze start od razu po
		// otwarciu
		if (parts == null)
		{
			return;
		}
		for (AbstractDashboardPart part : parts)
		{
			part.onViewActivated();
		}
	}

	public void sendOnDeactivated()
	{
		// zabezpieczenie na wypadek wjazdu na związek ze start od razu po
		// otwarciu
		if (parts == null)
		{
			return;
		}
		for (AbstractDashboardPart part : parts)
		{
			part.onViewDeactivated();
		}
	}

	public void sendOnOpened()
	{
		// zabezpieczenie na wypadek wjazdu na związek ze start od razu po
		// otwarciu
		if (parts == null)
		{
			return;
		}
		for (AbstractDashboardPart part : parts)
		{
			part.onViewOpened();
		}
	}

	public void sendOnClosed()
	{
		// zabezpieczenie na wypadek wjazdu na związek ze start od razu po
		// otwarciu
		if (parts == null)
		{
			return;
		}
		for (AbstractDashboardPart part : parts)
		{
			part.onViewClosed();
		}
	}

	/**
	 * Interrupts and drops any threads from the previous refresh and resets the busy count. It
	 * then starts one thread per DashboardListViewPart, each carrying the force flag and a link to
	 * this view. Parts of other types are not refreshed here.
	 */
	public void refresh(boolean force)
	{
		// zabezpieczenie na wypadek wjazdu na związek ze start od razu po
		// otwarciu
		if (parts == null)
		{
			return;
		}

		if (refreshQueue.size() > 0)
		{
			synchronized (refreshQueue)
			{
				for (DashboardRefreshThread thread : refreshQueue)
				{
					thread.interrupt();
				}
				refreshQueue.clear();
				updateView();
			}
		}
		setThreadCount(0);
		updateView();
		for (AbstractDashboardPart part : parts)
		{
			if (part instanceof DashboardListViewPart)
			{
				DashboardRefreshThread thread = ((DashboardListViewPart) part)
						.createRefreshThread();
				thread.setForce(force);
				thread.setInteractive(true);
				thread.setView(this);
				thread.start();
				// Threads are recorded so the next refresh can interrupt them.
				refreshQueue.add(thread);
			}
		}
	}

	public void updateView()
	{
		if (!getForm().isDisposed())
		{
			// syncExec runs the update on the UI thread and waits for it, so this can be called
			// from refresh threads.
			Display.getDefault().syncExec(new Runnable()
			{
				public void run()
				{
					// The form shows as busy while any thread is counted; only at zero is the
					// layout rebuilt to show the new content.
					if (getThreadCount() > 0)
					{
						getForm().setBusy(true);
					}
					else
					{
						getForm().setBusy(false);
						layoutForm();
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the FormLayout on every call and then resizes the scroll area. It returns without
	 * doing anything if a widget is disposed or there are no parts.
	 */
	public void layoutForm()
	{
		if (scrolledBody == null || scrolledBody.isDisposed())
		{
			return;
		}

		if (partsBody == null || partsBody.isDisposed())
		{
			return;
		}

		if (parts == null || parts.size() == 0)
		{
			return;
		}

		// utworzenie głównego layoutu
		FormLayout fl = new FormLayout();
		fl.marginLeft = 5;
		fl.marginBottom = 5;
		fl.marginRight = 5;
		fl.marginTop = 5;
		fl.spacing = 7;
		partsBody.setLayout(fl);

		FormData fd = null;
		// A single part fills the whole body.
		if (parts.size() == 1)
		{
			fd = new FormData();
			fd.top = new FormAttachment(0, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			parts.get(0).setClientLayoutData(fd);
		}
		else
		{
			// rozpoznanie rozmiaru widoku - jeżeli szerokość<=1000 - to układamy
			// części pod sobą, jeżeli nie, układamy je po 2 w rzędzie
			int style = SWT.VERTICAL;
			// For example, a width of 1200 gives two columns, while a width of exactly 1000 stays
			// one column.
			if (scrolledBody.getSize().x > 1000)
			{
				style = SWT.HORIZONTAL;
			}

			if (style == SWT.HORIZONTAL)
			{
				Composite lastLeft = null;
				Composite lastRight = null;
				boolean isLeft = false;
				// Five parts give ceil(2.5) = 3 rows.
				int rows = (int) Math.ceil(parts.size() / 2.0);
				int row = 0;
				for (int i = 0; i < parts.size(); i++)
				{
					// Even indexes go left and odd indexes go right; row goes up on each left
					// part, so i=0,1 are row 1 and i=2,3 are row 2.
					isLeft = (i + 1) % 2 != 0;
					if (i % 2 == 0)
					{
						row++;
					}

					fd = new FormData();
					// Each part is attached below the previous part in the same column, so the two
					// columns stack on their own.
					if (lastLeft != null && isLeft)
					{
						fd.top = new FormAttachment(lastLeft, 0);
					}
					else if (lastRight != null && !isLeft)
					{
						fd.top = new FormAttachment(lastRight, 0);
					}
					else
					{
						fd.top = new FormAttachment(0, 0);
					}
					// The left column spans 0 to 50 percent and the right column 51 to 100
					// percent.
					fd.left = new FormAttachment((isLeft ? 0 : 51), 0);
					fd.right = new FormAttachment((isLeft ? 50 : 100), 0);
					// Expanded parts are stretched only with one or two rows; with two rows, row 1
					// ends at 50 percent. With three or more rows, or for collapsed parts, no
					// bottom is set and the part keeps its natural height.
					if (parts.get(i).isExpanded())
					{
						// przy jednym rzędzie - pełna wysokość
						if (rows == 1)
						{
							fd.bottom = new FormAttachment(100, 0);
						}
						// wysokość dla 2 rzędów
						else if (rows == 2)
						{
							fd.bottom = new FormAttachment(
									(row == 1 ? 50 : 100), 0);
						}
					}
					parts.get(i).setClientLayoutData(fd);

					if (isLeft)
					{
						lastLeft = parts.get(i).getClient();
					}
					else
					{
						lastRight = parts.get(i).getClient();
					}
				}
			}
			else
			{
				// Narrow mode stacks every part at full width, each below the previous one, at its
				// natural height.
				Composite last = null;
				for (AbstractDashboardPart part : parts)
				{

					fd = new FormData();
					if (last != null)
					{
						fd.top = new FormAttachment(last, 0);
					}
					else
					{
						fd.top = new FormAttachment(0, 0);
					}
					fd.left = new FormAttachment(0, 0);
					fd.right = new FormAttachment(100, 0);
					part.setClientLayoutData(fd);
					last = part.getClient();
				}
			}
		}

		partsBody.update();
		partsBody.layout(true, true);
		// minimalny rozmiar, aby forma skalowała się prawidłowo
		scrolledBody.setMinSize(partsBody.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true));
		scrolledBody.update();
	}

	public List<DashboardRefreshThread> getRefreshQueue()
	{
		return refreshQueue;
	}

	public int getThreadCount()
	{
		return threadCount;
	}

	public void setThreadCount(int threadCount)
	{
		this.threadCount = threadCount;
	}

	public void increaseThreadCount()
	{
		this.threadCount++;
	}

	public void decreaseThreadCount()
	{
		this.threadCount--;
		if (threadCount < 0)
		{
			threadCount = 0;
		}
	}

	/**
	 * Gaining focus rebuilds the layout instead of focusing a control.
	 */
	public void setFocus()
	{
		layoutForm();
	}

	@Override
	public void dispose()
	{
		// The page listener is removed and the parts are disposed before the view itself is
		// disposed.
		if (partListener != null)
		{
			getSite().getPage().removePartListener(partListener);
		}
		for (AbstractDashboardPart part : parts)
		{
			part.dispose();
		}
		super.dispose();
	}
}
