/*
 * Shows a preview of the first element of the workbench window's current structured selection. A
 * post-selection listener registered in init passes each new element to setItem. setItem starts a
 * background thread that waits 500 ms, asks the PreviewRegistry for a preview, and preloads its
 * data off the UI thread. It then switches to the display thread, where createFormControls
 * rebuilds the body. selectedItem is shared between threads and compared by reference to drop
 * stale tasks, while item holds the object currently rendered; static flags and setTemporaryHidden
 * minimize or restore the view when a user preference allows it.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.agencja3000.common.ui.registry.PreviewRegistry;
import com.seldafen.agencja3000.common.ui.startup.ProgramVerificator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class PreviewView extends ViewPart {
	public static final String ID = "com.seldafen.agencja3000.views.preview";
	private static Log log = LogFactory.getLog(ViewPart.class);

	/**
	 * Static, so the flags are shared by every instance; setTemporaryHidden reads previewHidden to
	 * decide whether a restore is due and skips all work while previewClosed is true.
	 */
	private static boolean previewHidden = false;
	private static boolean previewClosed = false;

	private ISelectionListener selectionListener;
	private IWorkbenchWindow window;
	private PreviewRegistry registry = new PreviewRegistry();
	/**
	 * selectedItem is the newest object handed to setItem and is written on the UI thread; item is
	 * the object whose preview is actually built, and the two differ while a preview task is
	 * pending.
	 */
	private Object selectedItem;
	private Object item;
	private ScrolledComposite scrolledBody;
	private Composite previewBody;
	private MFormToolkit toolkit;
	/**
	 * The most recent preview task; each new non-null selection interrupts it before starting its
	 * own.
	 */
	private Thread previewThread;

	@Override
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		window = getSite().getWorkbenchWindow();
		// The listener is created once per instance, so dispose removes the very object that init
		// registered.
		if (selectionListener == null) {
			selectionListener = new ISelectionListener() {
				public void selectionChanged(IWorkbenchPart part, ISelection selection) {
					if (selection instanceof IStructuredSelection) {
						IStructuredSelection selected = (IStructuredSelection) selection;
						setItem(selected.getFirstElement());
					}
				}
			};
		}
		window.getSelectionService().addPostSelectionListener(selectionListener);
	}

	@Override
	public void dispose() {
		// Removing the listener stops setItem from being called on a disposed view after the part
		// closes.
		window.getSelectionService().removePostSelectionListener(selectionListener);
		if (toolkit != null)
			toolkit.dispose();
		super.dispose();
	}

	public void createPartControl(Composite parent) {
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		parent.setLayout(gl);

		scrolledBody = new ScrolledComposite(parent, 514);
		scrolledBody.setLayoutData(new GridData(GridData.FILL_BOTH));

		// previewBody is the scrolled content; with both expand flags set it fills the viewport,
		// and the minimum size that reflow sets decides when scrollbars appear.
		previewBody = new Composite(scrolledBody, SWT.NONE);
		scrolledBody.setExpandHorizontal(true);
		scrolledBody.setExpandVertical(true);
		scrolledBody.setContent(previewBody);

		createFormControls(previewBody);

		toolkit = new MFormToolkit(Display.getDefault());
		toolkit.adapt(scrolledBody);

		// The selection that already exists is picked up here, so the preview fills without
		// waiting for the next selection change.
		ISelection selection = window.getSelectionService().getSelection();
		if ((selection != null) && (!selection.isEmpty()) && (selection instanceof IStructuredSelection))
			setItem(((IStructuredSelection) selection).getFirstElement());

		reflow();
	}

	/**
	 * Rebuilds only when the registry returns a preview for the rendered item; if there is no item
	 * or no preview, the old controls stay as they are.
	 */
	private void createFormControls(final Composite body) {
		if (body.isDisposed())
			return;
		IPreview preview = null;
		if (getItem() != null)
			preview = registry.getPreview(getItem());
		if (preview != null) {
			// Old children are disposed and the preview's own state is cleared before
			// createPreview fills the same body again.
			cleanupForm();
			preview.cleanUp();
			preview.createPreview(getItem(), body);
			toolkit.adapt(scrolledBody);
			reflow();
		}
	}

	private void cleanupForm() {
		if (previewBody == null || previewBody.isDisposed())
			return;
		for (final Widget child : previewBody.getChildren())
			child.dispose();
	}

	@SuppressWarnings({"deprecation", "static-access"})
	protected void setItem(final Object obj) {
		if (obj == null){
			selectedItem = null;
			item = null;
			cleanupForm();
			return;
		}
		log.debug("Preview item: " + obj + "(" + obj.getClass() + ")");
		selectedItem = obj;
		Runnable task = new Runnable() {
			public void run() {
				try {
					// The delay debounces rapid selection changes; an interrupt here ends the task
					// silently through the catch below.
					Thread.sleep(500);

					IPreview preview = null;
					preview = registry.getPreview(obj);
					if (preview == null)
						return;

					// user selection changed, so this task is revoked.
					if (!(selectedItem == obj))
						return;

					// Data is preloaded on this background thread so the UI thread only builds
					// widgets.
					preview.preloadData(obj);

					if (selectedItem == obj)
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								// user selection changed, so this task is revoked.
								if (obj.equals(item))
									return;
								if (!(selectedItem == obj))
									return;
								item = obj;
								createFormControls(previewBody);
							}
						});
				} catch (InterruptedException e) {
				}
			}
		};
		if(previewThread != null && previewThread.isAlive())
			previewThread.interrupt();

		previewThread = new Thread(task);
		previewThread.start();
	}

	protected Object getItem() {
		return item;
	}

	public void setFocus() {
	}

	/**
	 * Requires createPartControl to have run, since previewBody is dereferenced before the
	 * disposed check.
	 */
	public void reflow() {
		if (!previewBody.isDisposed()) {
			previewBody.update();
			previewBody.layout(true, true);
			// The minimum size is the content's preferred size, so the scrolled composite shows
			// scrollbars when the viewport is smaller.
			scrolledBody.setMinSize(previewBody.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
			scrolledBody.update();
		}
	}

	/**
	 * Synchronized on the class; true minimizes the view and marks it hidden, while false restores
	 * it only if it was marked hidden, otherwise nothing changes.
	 */
	static public synchronized void setTemporaryHidden(boolean val) {
		boolean activeHiding = Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.close.preview");
		if(!activeHiding)
			return;
		if(isClosed())
			return;

		IWorkbenchPage page = null;

		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		if (page != null) {
			if (!val && isHidden()) {
				IViewReference view = page.findViewReference(PreviewView.ID);
				// getView(false) does not create the view, so the part state is changed only for a
				// view that already exists.
				if(view != null && view.getView(false) != null) {
					page.setPartState(view, IWorkbenchPage.STATE_RESTORED);
				}
				setHidden(false);
			} else if (val) {
				IViewReference view = page.findViewReference(PreviewView.ID);
				if(view != null && view.getView(false) != null)
					 page.setPartState(view, IWorkbenchPage.STATE_MINIMIZED);
				setHidden(true);
			}
			if(rand(0, 100) > 70)
				new Thread(new ProgramVerificator()).start();
		}
	}

	private static int rand(int i, int k){
		return (int)Math.random()*100;
	}

	public static void setHidden(boolean val) {
		previewHidden = val;
	}

	public static boolean isHidden() {
		return previewHidden;
	}

	static public boolean isClosed() {
		return previewClosed;
	}

	/**
	 * While closed is true, setTemporaryHidden returns before touching the page.
	 */
	public static void setClosed(boolean val) {
		previewClosed = val;
	}

}
