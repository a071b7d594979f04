/*
 * Filters a field by source agency login, using a multi-select list of agencies or, when
 * read-only, a text line with the chosen agency labels. init loads the agencies, sorts them and
 * keeps one per login. createLabel, createFilter, fillFilter and update do nothing when that list
 * is empty. fillFilter turns a criteria value or item list of logins into list selections or text.
 * update maps the selected labels back to logins and sets an eq criteria for one selection or an
 * in criteria for several, returning early while fillFilter holds the lock.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.SourceAgency;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

/**
 * Filtr dzilajacy na Srodnie. Podanie string.
 * 
 */
public class SourceAgencySearchField extends FilterFieldBase {
	/** blokada, aby ustawienie formularza na podstawie kryteriodw nie zadzialalo */
	private boolean lock = false;

	/** pole srodla */
	private List fSourceAgencies;

	/** pole do wyswieetlanie tekstu jezeli readOnly i tylko tekst nie liczba*/
	private MReadOnlyValue fSourceAgenciesRO;

	/**
	 * lista wszystkich srodel. W przypadku gdy pojawia sie kilka, jednakowych
	 * logins wybierany jest pierwszy z nich po posortowaniu
	 */
	private java.util.List<SourceAgency> allDistinctAgencies;

	/**
	 * Tworzy pole
	 * 
	 * @param parent
	 *            rodzic
	 * @param field
	 *            pole modelu danych
	 */
	public SourceAgencySearchField(Composite parent, Field field) {
		super(parent, field);
		// Before init runs the field is still null, so the overrides check for null as well as for
		// an empty list.
		init();
	}

	public SourceAgencySearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
		init();
	}

	public SourceAgencySearchField(Composite parent, Field field, int style, boolean readOlny) {
		super(parent, field, style, readOlny);
		init();
	}

	@Override
	protected Control createLabel(Composite parent) {
		// Returning null means no label is created when there is nothing to choose from.
		if (allDistinctAgencies == null || allDistinctAgencies.size() == 0)
			return null;
		else
			return super.createLabel(parent);
	}

	private void init() {
		allDistinctAgencies = new ArrayList<SourceAgency>();
		// The list returned by getAll is sorted in place.
		java.util.List<SourceAgency> agencies = Platform5000UI.getDefault().getSourceAgencyDAO().getAll();
		Collections.sort(agencies, new Comparator<SourceAgency>() {
			@Override
			public int compare(SourceAgency o1, SourceAgency o2) {
				return o1.compareTo(o2);
			}
		});
		
		// Keeps the first agency for each login in sorted order, so sorted [A(login x), B(login
		// y), C(login x)] gives [A, B]; each check scans the kept list, so the cost grows with the
		// square of the count.
		for (SourceAgency sa : agencies) {
			boolean found = false;
			for (SourceAgency s : allDistinctAgencies) {
				if (sa.getLogin().equals(s.getLogin())) {
					found = true;
					break;
				}
			}
			if (!found)
				allDistinctAgencies.add(sa);
		}
	}

	@Override
	protected void createFilter(Composite parent) {
		// With no agencies nothing is built and both widgets stay null; fillFilter and update stop
		// on the same check first.
		if (allDistinctAgencies == null || allDistinctAgencies.size() == 0)
			return;

		if (!isReadOnly()) {
			fSourceAgencies = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			fSourceAgencies.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 150).create());
			for (SourceAgency sa : allDistinctAgencies) {
				// Items are the agencies' toString labels, and update relies on these labels to
				// find each login again.
				fSourceAgencies.add(sa.toString());
			}

			fSourceAgencies.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Each selection change rebuilds the criteria before listeners are told.
					update();
					fireModifyEvent();
				}
			});
		} else
			fSourceAgenciesRO = new MReadOnlyValue(parent);
	}

	public void fillFilter() {
		if (allDistinctAgencies == null || allDistinctAgencies.size() == 0)
			return;

		lock = true;

		// A String value is read as one login; otherwise the criteria's item list is read as
		// logins.
		if (getCriteria() != null && getCriteria().getValue() != null && (getCriteria().getValue() instanceof String)) {
			SourceAgency found = null;
			for (SourceAgency s : allDistinctAgencies) {
				if (s.getLogin().equals(getCriteria().getValue())) {
					found = s;
					break;
				}
			}
			// A login with no matching agency leaves the widgets untouched.
			if (found != null)
				if (isReadOnly())
					fSourceAgenciesRO.setText(found.toString());
				else
					fSourceAgencies.setSelection(new String[] { found.toString() });
		}
		else if (getCriteria() != null && getCriteria().getItems() != null) {
			java.util.List<String> labels = new ArrayList<String>();
			for (Object o : getCriteria().getItems()) {
				for (SourceAgency s : allDistinctAgencies) {
					// Items are matched as strings against logins, and items with no matching
					// agency are dropped from the labels.
					if (s.getLogin().equals(o.toString())) {
						labels.add(s.toString());
						break;
					}
				}
			}
			// Read-only text joins the labels with ", ", giving "A, B" for two agencies.
			if (isReadOnly())
				fSourceAgenciesRO.setText(ListConvertUtils.toString(labels, ", "));
			else {
				String[] values = labels.toArray(new String[labels.size()]);
				fSourceAgencies.setSelection(values);
			}
		}
		lock = false;
	}

	public void update() {
		if (allDistinctAgencies == null || allDistinctAgencies.size() == 0)
			return;

		// lock makes update return while fillFilter changes the selection.
		if (isReadOnly() || lock)
			return;

		if (fSourceAgencies.getSelectionCount() > 0) {			
			int k = 0;
			String[] values = new String[fSourceAgencies.getSelectionCount()];
			// Each selected label maps back to the login of the agency with that toString, so
			// selecting the labels for logins "x" and "y" gives values ["x", "y"].
			for (String s : fSourceAgencies.getSelection()) {
				for (SourceAgency sa : allDistinctAgencies) {
					if (s != null && s.equals(sa.toString())) {
						values[k] = sa.getLogin();
						k++;
					}
				}
			}

			// One selection gives an eq criteria on that login, and more give an in criteria over
			// all of them.
			if (fSourceAgencies.getSelectionCount() == 1) {
				setCriteria(Criteria.eq(getField().getName(), values[0]));
			}
			else {
				setCriteria(Criteria.in(getField().getName(), values));
			}
			setEmpty(false);
		}
		else {
			// With nothing selected only the empty flag changes, and the previous criteria is not
			// replaced.
			setEmpty(true);
		}
	}
}
