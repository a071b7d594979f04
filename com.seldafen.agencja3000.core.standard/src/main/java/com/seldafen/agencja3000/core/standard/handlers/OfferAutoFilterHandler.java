/*
 * Turns automatic filtering on or off for the active list view that implements IAutoFilterList,
 * and makes the filter follow what the user selects. execute flips the view's flag and hands over
 * to updateAutoFilter. That method either seeds the list's auto filter from the shared selection
 * history and installs a selection listener, or clears the filter and removes the listener. Both
 * the seeding and the listener turn a selected object into a Filter through a converter that
 * getAutoFilterConverter picks from the view id and the object's class. The request and property
 * converters get field names and a percentage read from user preferences, and updateElement keeps
 * the toggle's checked state in step after each refresh of COMMAND_ID.
 */
package com.seldafen.agencja3000.core.standard.handlers;

import com.seldafen.agencja3000.common.ui.events.SelectionHistoryListener;
import com.seldafen.agencja3000.common.ui.views.IAutoFilterConverter;
import com.seldafen.agencja3000.common.ui.views.IAutoFilterList;
import com.seldafen.agencja3000.common.ui.views.OfferListView;
import com.seldafen.agencja3000.core.standard.actions.CustomerToFilter;
import com.seldafen.agencja3000.core.standard.actions.PropertyToFilter;
import com.seldafen.agencja3000.core.standard.actions.RequestToFilter;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.model.utils.VisibleFieldsUtils;
import com.seldafen.platform3000.rcp.client.OfferTypeSelection;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MViewPart;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.menus.UIElement;

/**
 * Obsluga przelaczania filtrowania automatycznego.
 * 
 * @see OfferListView#isAutoFilter()
 */
public class OfferAutoFilterHandler extends AbstractHandler implements IElementUpdater {

	/*
	 * command of the handler
	 */
	public final String COMMAND_ID = "agencja3000.search.auto";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchPart part = HandlerUtil.getActivePart(event);
		if (part != null && part instanceof IAutoFilterList) {
			MViewPart view = (MViewPart) part;
			if (view instanceof IAutoFilterList) {
				// The new state is the opposite of the current one. Switching on is refused while
				// the view's form is busy; switching off is always allowed.
				boolean autoFilter = !((IAutoFilterList) view).isAutoFilter();
				if (autoFilter) {
					if (view.getForm().isBusy()) {
						return null;
					}
				}
				// updateAutoFilter already refreshes inside its busy-cursor runnable, and this
				// refresh runs after that.
				updateAutoFilter(event, (IAutoFilterList) view, autoFilter);
				((IAutoFilterList) view).refresh(false);
			}

			// Refreshing the elements for COMMAND_ID makes the framework call updateElement, so
			// the checked state of the toggle matches the flag that was just set.
			ICommandService service = view.getSite().getService(ICommandService.class);
			service.refreshElements(COMMAND_ID, null);
		}

		return null;
	}

	/**
	 * Uzupelnia lub usuwa ustawienia autofiltra na bazie historii zaznaczen.
	 * Ustawia lub usuwa nasluchiwanie zmian zaznaczenia. Wywoluje refresh().
	 * 
	 * @param event
	 * @param list
	 *            lista z autofiltrem
	 * @param autofilter
	 *            czy autofiltr ma byc aktywny
	 */
	private void updateAutoFilter(ExecutionEvent event, final IAutoFilterList list, final boolean autofilter) {
		if (autofilter) {
			IAutoFilterConverter converter = null;
			Object selected = null;

			// The history is walked in its own order, and the first object that has a converter
			// wins. If nothing matches, selected still holds the last element but converter is
			// null, so the filter contents are left as they were.
			Iterator<Object> i = SelectionHistoryListener.getInstance().getSelectionHistory();
			while (i.hasNext()) {
				selected = i.next();
				converter = getAutoFilterConverter(list.getSite().getId(), selected.getClass());
				if (converter != null) {
					break;
				}

			}

			if (converter != null && selected != null) {
				final Filter filter = converter.getFilter(selected);
				// Clearing before addFrom replaces the old criteria, so the filter describes only
				// the chosen object.
				list.getAutoFilter().clear();
				list.getAutoFilter().addFrom(filter);
			}
			// While the auto filter is on, each later selection rebuilds it. Only the first
			// element of a structured selection counts, and empty or non-structured selections are
			// ignored.
			list.setAutofilterSelectionListener(new ISelectionListener() {

				@Override
				public void selectionChanged(IWorkbenchPart part, ISelection selection) {
					if (selection instanceof IStructuredSelection) {
						Object o = ((IStructuredSelection) selection).getFirstElement();
						if (o == null) {
							return;
						}
						final IAutoFilterConverter converter = getAutoFilterConverter(list.getSite().getId(), o
								.getClass());
						if (converter != null) {
							final Filter filter = converter.getFilter(o);
							try {
								// The clear, refill and refresh run under a busy cursor. A failure
								// inside is shown in an error dialog titled "Autofiltr" with the
								// cause's text, while an interruption is only printed.
								PlatformUI.getWorkbench().getProgressService()
										.busyCursorWhile(new IRunnableWithProgress() {
											@Override
											public void run(IProgressMonitor monitor) throws InvocationTargetException,
													InterruptedException {
												list.getAutoFilter().clear();
												list.getAutoFilter().addFrom(filter);
												list.refresh(false);
											}
										});
							} catch (InvocationTargetException e) {
								e.printStackTrace();
								Throwable cause = e.getCause() != null ? e.getCause() : e;
								MessageDialog.openError(list.getSite().getShell(), "Autofiltr", String.valueOf(cause));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		} else {
			// Turning off drops the criteria and stops listening, so later selections no longer
			// change the filter.
			list.getAutoFilter().clear();
			list.removeAutofilterSelectionListener();
		}

		// This step runs in both branches: it sets the filter's active flag and then refreshes, so
		// the list is shown with or without the filter. Errors here are only printed.
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					list.getAutoFilter().setActive(autofilter);
					list.refresh(false);
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateElement(UIElement element, Map parameters) {
		// The site is looked up under its interface name in the parameters. When there is no site,
		// or the part is not an auto-filter list, the element is left unchanged.
		IWorkbenchPartSite site = (IWorkbenchPartSite) parameters.get("org.eclipse.ui.part.IWorkbenchPartSite");
		if (site != null && site.getPart() instanceof IAutoFilterList) {
			element.setChecked(((OfferListView) site.getPart()).isAutoFilter());
		}
	}

	/**
	 * Request objects get a RequestToFilter only for the two listed list-view ids, and property
	 * objects get a PropertyToFilter only for the request list id. Customer objects get a
	 * CustomerToFilter in any view, and every other combination gives null. A new converter is
	 * built on each call, so changed preferences apply from the next selection.
	 */
	private IAutoFilterConverter getAutoFilterConverter(String viewId, Class clazz) {
		if (("com.seldafen.agencja3000.property.list".equals(viewId) || "com.seldafen.agencja3000.search.list".equals(viewId))
				&& (Request.class.isAssignableFrom(clazz))) {
			return new RequestToFilter(getFilterFields(), getRequestValueIncreasePercent());
		}
		if ("com.seldafen.agencja3000.request.list".equals(viewId) && Property.class.isAssignableFrom(clazz)) {
			return new PropertyToFilter(getFilterFields(), getPropertyValueIncreasePercent());
		}
		if (Customer.class.isAssignableFrom(clazz)) {
			return new CustomerToFilter();
		}
		return null;
	}

	/**
	 * The preference key is built from the current offer type and its sale and rent flags. The
	 * stored string is parsed into Field objects, and the names of the visible ones are returned
	 * in list order. For example, three fields with two visible give an array of those two names.
	 * With no visible field the result is null; with a null list or an exception it is
	 * DEFAULT_FILTER_FIELDS.
	 */
	private String[] getFilterFields() {
		try {
			OfferTypeSelection selection = Platform5000UI.getDefault().getOfferSelection();
			String preferenceKey = VisibleFieldsUtils.getPreferenceKey("com.seldafen.rcp.autofilter.fields",
					selection.getType(), selection.isSale(), selection.isRent());
			String fieldsOnPreference = Platform5000UI.getDefault().getUserPreferenceStore().getString(preferenceKey);

			List<Field> list = VisibleFieldsUtils.getFieldsFromPreferences(fieldsOnPreference);
			if (list != null) {
				int count = 0;
				for (Field field : list) {
					if (field.isVisible()) {
						count++;
					}
				}
				if (count == 0) {
					return null;
				}
				String[] fields = new String[count];
				int i = 0;
				for (Field field : list) {
					if (field.isVisible()) {
						fields[i++] = field.getName();
					}
				}
				return fields;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return IAutoFilterConverter.DEFAULT_FILTER_FIELDS;
	}

	private double getPropertyValueIncreasePercent() {
		return getValueIncreasePercent("com.seldafen.rcp.property.value.increase.percent");
	}

	private double getRequestValueIncreasePercent() {
		return getValueIncreasePercent("com.seldafen.rcp.request.value.increase.percent");
	}

	/**
	 * An empty stored string gives 0, and otherwise the stored double is returned, so a stored
	 * "10" gives 10.0. Any exception is printed and also gives 0.
	 */
	private double getValueIncreasePercent(String preference) {
		try {
			if ("".equals(Platform5000UI.getDefault().getUserPreferenceStore().getString(preference))) {
				return 0;
			} else {
				return Platform5000UI.getDefault().getUserPreferenceStore().getDouble(preference);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

}
