package com.seldafen.agencja3000.common.ui.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Selection listener of a SWT.DROP_DOWN tool item: clicking the item shows a menu of radio
 * choices added with add(). The chosen label is kept (getSelected) and shown as the item's
 * tooltip. Subclasses override setSelected to react to a choice and call super first.
 */
public class DropdownSelectionListener extends SelectionAdapter {

	private ToolItem dropdown;
	private Menu menu;
	private String selected = null;

	public DropdownSelectionListener(ToolItem dropdown) {
		this.dropdown = dropdown;
		this.menu = new Menu(dropdown.getParent().getShell(), SWT.POP_UP);
		dropdown.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (!menu.isDisposed())
					menu.dispose();
			}
		});
	}

	public void add(String item) {
		add(item, false);
	}

	/**
	 * Adds a radio choice. A choice added as selected only marks the initial state; setSelected
	 * is not called for it.
	 */
	public void add(String item, boolean isSelected) {
		MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
		menuItem.setText(item);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				MenuItem menuItem = (MenuItem) event.widget;
				// Radio items also report the item losing its selection; only the new choice
				// counts.
				if (menuItem.getSelection())
					setSelected(menuItem.getText());
			}
		});
		if (isSelected) {
			markSelected(item);
		}
	}

	public void setSelected(String selected) {
		markSelected(selected);
	}

	public String getSelected() {
		return selected;
	}

	private void markSelected(String item) {
		this.selected = item;
		for (MenuItem menuItem : menu.getItems()) {
			menuItem.setSelection(menuItem.getText().equals(item));
		}
		if (!dropdown.isDisposed())
			dropdown.setToolTipText(item);
	}

	/**
	 * Both the arrow and the button part open the menu below the item.
	 */
	public void widgetSelected(SelectionEvent event) {
		ToolItem item = (ToolItem) event.widget;
		Rectangle rect = item.getBounds();
		Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
		menu.setLocation(pt.x, pt.y + rect.height);
		menu.setVisible(true);
	}
}
