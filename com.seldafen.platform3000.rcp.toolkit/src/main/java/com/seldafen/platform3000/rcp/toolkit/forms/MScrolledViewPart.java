package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.rcp.client.Platform5000UI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.menus.IMenuService;

/**
 * Abstract class that extends base view with scrolled form and integration with
 * <code>FormToolkit</code> object.
 * 
 */
public abstract class MScrolledViewPart extends MBaseViewPart {

	protected static final Log log = LogFactory.getLog(MScrolledViewPart.class);

	private MFormToolkit toolkit;
	private Form form;

	@Override
	public void createPartControl(Composite parent) {
		// Replaces any toolkit that getToolkit created earlier on the current display.
		toolkit = new MFormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		
		form.setBackgroundImage(Platform5000UI.createImage(form, "images/view_bg.png"));
		form.setText(getPartName());
		// As in MViewPart on narrow forms: a row of its own for the toolbar, so a toolbar wider than the
		// view leaves the title its width (beside it the title label wraps into a tall empty column).
		form.setToolBarVerticalAlignment(SWT.BOTTOM);

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 5;
		gl.marginRight = 2;
		gl.marginLeft = 2;
		gl.marginTop = 2;
		gl.marginBottom = 2;
		form.getBody().setLayout(gl);
		
		// Subclasses fill a two-column body; borders are painted afterwards so they reach the
		// controls created there.
		createFormControls(form.getBody());
		getToolkit().paintBordersFor(form.getBody());

		// populates the form toolbar with contributions registered for this view part
		String toolbarID = getViewSite().getId() + ".form";
		IMenuService menuService = getSite().getService(
				IMenuService.class);
		menuService.populateContributionManager(
				(ContributionManager) getForm().getToolBarManager(), "toolbar:"
						+ toolbarID);
		getForm().getToolBarManager().update(true);
	}

	protected abstract void createFormControls(Composite body);

	public MFormToolkit getToolkit() {
		// Lazy creation for callers that come before createPartControl; this needs to run on the
		// UI thread, where Display.getCurrent() is not null.
		if(toolkit == null)
			toolkit = new MFormToolkit(Display.getCurrent());
		return toolkit;
	}

	public Form getForm() {
		return form;
	}

	/**
	 * Only the body's children are disposed; the body and its layout remain.
	 */
	protected void cleanupForm() {
		if(getForm() != null && getForm().getBody() != null)
			for(Widget w : getForm().getBody().getChildren()) {
				w.dispose();
			}
	}

	@Override
	public void dispose() {
		// Exceptions during disposal are dropped so that super.dispose() always runs.
		try {
			if(form != null && !form.isDisposed())
				form.dispose();
			form = null;
			if(toolkit != null)
				toolkit.dispose();
			toolkit = null;
		} catch(Exception e) {
		}
		super.dispose();
	}

}
