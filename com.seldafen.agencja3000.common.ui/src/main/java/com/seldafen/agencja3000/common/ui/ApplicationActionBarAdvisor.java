/*
 * Builds the main window's action bars: one registered action for choosing the offer type, a menu
 * bar holding only the standard additions group, and a single toolbar in the cool bar. The toolbar
 * puts the offer-type combo, wired to that action, after a leading separator, then a row of named
 * separators that later contributions can target. Most of those separators are hidden, so they
 * serve only as anchors. The workbench calls makeActions before the fill methods, so
 * selectOfferAction is already set when the combo is built.
 */
package com.seldafen.agencja3000.common.ui;

import com.seldafen.agencja3000.common.ui.actions.OfferTypeSelectionDialogAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private OfferTypeSelectionDialogAction selectOfferAction;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(IWorkbenchWindow window) {
		selectOfferAction = new OfferTypeSelectionDialogAction();
		// Registering hands the action to the advisor, which disposes it along with the window.
		register(selectOfferAction);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		// Only the additions marker goes in, so top-level menus must come from contributions
		// placed at that group.
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		IToolBarManager toolbar = null;
		Separator s = null;

		// Uses the cool bar's own style so the toolbar matches it.
		toolbar = new ToolBarManager(coolBar.getStyle());

		toolbar.add(new Separator("agencja3000.new.separator"));
		// The combo reads its choices from selectOfferAction, which is why makeActions must have
		// run first.
		toolbar.add(new OfferTypeSelectionCombo(selectOfferAction));
		
		// Visible divider between the offer-type area and the view-specific anchors that follow.
		toolbar.add(new Separator("agencja3000.views.separator"));

		// hidden anchors for view-specific toolbar contributions
		s = new Separator("agencja3000.property.list.separator");
		// Invisible, so it draws no line but still names a position that view contributions can be
		// inserted at.
		s.setVisible(false);
		toolbar.add(s);

		s = new Separator("agencja3000.request.list.separator");
		s.setVisible(false);
		toolbar.add(s);

		s = new Separator("agencja3000.customer.list.separator");
		s.setVisible(false);
		toolbar.add(s);

		s = new Separator("agencja3000.crm.list.separator");
		s.setVisible(false);
		toolbar.add(s);

		s = new Separator("agencja3000.dashboard.separator");
		s.setVisible(false);
		toolbar.add(s);
		
		s = new Separator("agencja3000.offerbank.list.separator");
		s.setVisible(false);
		toolbar.add(s);

		s = new Separator("agencja3000.preview.separator");
		s.setVisible(false);
		toolbar.add(s);
	
		toolbar.add(new Separator("agencja3000.export.separator"));
		
		toolbar.add(new Separator("agencja3000.close.separator"));
		
		// Wraps the whole toolbar under one fixed id, so the cool bar holds it as a single item.
		coolBar.add(new ToolBarContributionItem(toolbar, "com.seldafen.agencja3000.toolbar"));

		super.fillCoolBar(coolBar);
	}

}
