package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.Source;
import com.seldafen.platform3000.model.SourceList;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Filtr dzilajacy na Srodnie. Podanie string.
 * 
 */
public class SourceSearchField extends FilterFieldBase {
	/**
	 * blokada, aby ustawienie formularza na podstawie kryteriodw nie
	 * zadzialalo
	 */
	private boolean lock = false;

	/** pole srodla */
	private List fSources;

	/** pole do wyswieetlanie tekstu jezeli readOnly i tylko tekst nie liczba */
	private MReadOnlyValue fSourcesRO;

	/** identyfikatory zrodel pokazywanych na liscie */
	private String[] sources;

	/**
	 * Tworzy pole
	 * 
	 * @param parent
	 *            rodzic
	 * @param field
	 *            pole modelu danych
	 */
	public SourceSearchField(Composite parent, Field field) {
		super(parent, field);
	}

	/**
	 * Tworzy pole
	 * 
	 * @param parent
	 *            rodzic
	 * @param field
	 *            pole modelu danych
	 * @param sources
	 *            identyfikatory zrodel do wyboru
	 */
	public SourceSearchField(Composite parent, Field field, String[] sources) {
		super(parent, field);		
		// Only this constructor sets sources; without them the editable list in createFilter
		// offers every source.
		this.sources = sources;
	}
	
	public SourceSearchField(Composite parent, Field field, int style, boolean readOlny) {
		super(parent, field, style, readOlny);
	}

	@Override
	protected void createFilter(Composite parent) {
		if (!isReadOnly()) {
			fSources = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
			fSources.setLayoutData(GridDataFactory.fillDefaults().hint(-1, 50).create());
			// Items follow SourceList order, limited to ids in sources when they are given. The break
			// adds each source at most once, even if its id is repeated.
			for (Source s : SourceList.getInstance().getAll()) {				
				if (sources == null) {
					fSources.add(s.toString());
					continue;
				}

				for (String sourceId : sources    ) {					
					if ((s.getId().equals(sourceId))) {
					    fSources.add(s.toString());
					    break;
					}
				}
			}

			fSources.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					update();
					fireModifyEvent();
				}
			});
		} else
			fSourcesRO = new MReadOnlyValue(parent);
	}

	public void fillFilter() {
		lock = true;

		if (getCriteria() != null && getCriteria().getValue() != null && (getCriteria().getValue() instanceof String)) {
			// The lookup goes through the whole SourceList, not just the ids offered in the list.
			Source s = SourceList.getInstance().get((String) getCriteria().getValue());
			if (s != null) {
				if (isReadOnly())
					fSourcesRO.setText(s.toString());
				else
					fSources.setSelection(new String[] { s.toString() });
			}
		} else if (getCriteria() != null && getCriteria().getItems() != null) {
			java.util.List<String> labels = new ArrayList<String>();
			for (Object o : getCriteria().getItems()) {
				Source s = SourceList.getInstance().get(o.toString());
				if (s != null) {
					labels.add(s.toString());
				}
			}
			if (isReadOnly())
				fSourcesRO.setText(ListConvertUtils.toString(labels, ", "));
			else {
				String[] values = labels.toArray(new String[labels.size()]);
				fSources.setSelection(values);
			}
		}
		lock = false;
	}

	public void update() {
		if (isReadOnly() || lock)
			return;

		if (fSources.getSelectionCount() > 0) {
			int k = 0;
			String[] values = new String[fSources.getSelectionCount()];
			// Labels are mapped back to ids through toString(), so distinct sources need distinct
			// labels to fit into values.
			for (String s : fSources.getSelection()) {
				for (Source source : SourceList.getInstance().getAll()) {
					if (s != null && s.equals(source.toString())) {
						values[k] = source.getId();
						k++;
					}
				}
			}

			// One selection becomes an equality criterion, several become an IN criterion.
			if (fSources.getSelectionCount() == 1) {
				setCriteria(Criteria.eq(getField().getName(), values[0]));
			} else {
				setCriteria(Criteria.in(getField().getName(), values));
			}
			setEmpty(false);
		} else {
			// An empty selection only marks the filter empty. The last criteria are left in place.
			setEmpty(true);
		}
	}
}
