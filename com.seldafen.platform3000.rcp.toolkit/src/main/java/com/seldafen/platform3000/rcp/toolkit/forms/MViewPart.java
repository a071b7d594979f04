/*
 * An abstract view that hosts an Eclipse Forms Form created with its own MFormToolkit.
 * createPartControl builds the toolkit and form, styles the header, and lays out the body in a
 * two-column grid. It then lets the subclass add controls, paints borders, and fills the form
 * toolbar from menu contributions under "toolbar:" plus the site id and ".form". The toolbar moves
 * to the top of the header once the form is wider than 800 pixels. dispose releases the header
 * color, the form and the toolkit this class created.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.ContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.menus.IMenuService;

public abstract class MViewPart extends MBaseViewPart {

	protected final Log log = LogFactory.getLog(this.getClass());

	private MFormToolkit toolkit;

	private Form form;

	private String toolbarID = "";

	private Color headerColor;

	public void createPartControl(Composite parent) {

		// Built first, because the menu contribution URI below depends on it.
		toolbarID = getSite().getId() + ".form";

		toolkit = new MFormToolkit(parent.getDisplay());
		form = toolkit.createForm(parent);
		form.setText(getPartName());
		form.setImage(getViewSite().getPart().getTitleImage());
		// Must follow createForm, since setHeaderBackground works through getForm.
		setHeaderBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.verticalSpacing = 10;
		gl.horizontalSpacing = 10;
		gl.marginRight = 6;
		gl.marginLeft = 6;
		gl.marginTop = 6;
		gl.marginBottom = 6;
		form.getBody().setLayout(gl);

		getForm().setToolBarVerticalAlignment(SWT.BOTTOM);
		getForm().getToolBarManager().update(true);

		getForm().addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				if (((Control) e.widget).getSize().x > 800)
					getForm().setToolBarVerticalAlignment(SWT.TOP);
				else
					getForm().setToolBarVerticalAlignment(SWT.BOTTOM);
			}
		});

		createFormControls(form.getBody());
		// Runs after createFormControls so that the borders cover the controls the subclass added.
		getToolkit().paintBordersFor(form.getBody());

		IMenuService s = getSite().getService(IMenuService.class);
		s.populateContributionManager((ContributionManager) getForm().getToolBarManager(), "toolbar:" + toolbarID);

		// A second update, so the items contributed through the menu service appear.
		getForm().getToolBarManager().update(true);
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
	}

	public void setHeaderBackground(Color color) {
		// Lightens each channel by 80, capped at 255: pure blue (0,0,255) becomes (80,80,255).
		// This color is owned here and released in dispose.
		headerColor = new Color(color.getDevice(), Math.min(255, color.getRed() + 80), Math.min(255,
				color.getGreen() + 80), Math.min(255, color.getBlue() + 80));
		// A vertical gradient from white to the lightened color behind the header text.
		getForm().setTextBackground(
				new Color[] {
						Display.getDefault().getSystemColor(SWT.COLOR_WHITE),
						headerColor }, new int[] { 200 }, true);
		getForm().setSeparatorVisible(true);

		getForm().setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE1",
				Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		// The lower keyline uses the unlightened color that was passed in.
		getForm().setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2", color);
	}

	protected abstract void createFormControls(Composite parent);

	protected MFormToolkit getToolkit() {
		// Creates the toolkit lazily on the current thread's display, for callers that run before
		// createPartControl.
		if (toolkit == null)
			toolkit = new MFormToolkit(Display.getCurrent());
		return toolkit;
	}

	public Form getForm() {
		return form;
	}

	protected void cleanupForm() {
		if (getForm() != null && getForm().getBody() != null) {
			// Removes only the body's children, so the body and its layout stay in place for
			// rebuilding.
			for (Widget w : getForm().getBody().getChildren())
				w.dispose();

		}
	}

	public void setFocus() {

	}

	@Override
	public void dispose() {
		// Exceptions are swallowed so that super.dispose still runs.
		try {
			if (headerColor != null && !headerColor.isDisposed())
				headerColor.dispose();
			if (form != null && !form.isDisposed())
				form.dispose();
			form = null;
			if (toolkit != null)
				toolkit.dispose();
			toolkit = null;
		} catch (Exception e) {
		}
		super.dispose();
	}

}
