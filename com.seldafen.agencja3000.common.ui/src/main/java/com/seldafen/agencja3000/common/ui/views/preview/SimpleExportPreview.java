/*
 * Shows an Export as two form sections: scheduling and status, then size, date range and counts.
 * It registers no event listener, so the view changes only when the caller runs createPreview
 * again. The helper methods hide rows that have nothing to show: null or empty text, null dates
 * and counts that are not above zero.
 */
package com.seldafen.agencja3000.common.ui.views.preview;

import com.seldafen.agencja3000.common.ui.list.ExportListColumnLabelProviderFactory;
import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.text.NumberFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleExportPreview
	extends AbstractPreview
	implements IPreview<Export>
{
	/**
	 * Uses the default locale, so counts get locale-specific digit grouping.
	 */
	private NumberFormat nf = NumberFormat.getInstance();
	
	private Composite client;
	private Section section;
	
	/**
	 * Displayed export
	 */
	private Export export;

	public String getTitle(Export item) {
		return "Eksport nr "+item.getId();
	}
	
	public void preloadData(Export item) {
		this.export = item;
	}
	
	
	public void createPreview(Export item, Composite parent) {
		if (item==null) return;		
		if (parent==null || parent.isDisposed()) return;
		
		
		setParent(parent);
		getToolkit().adapt(parent);
	 	parent.setLayout(new GridLayout(3, false));
		this.export = item;
		
		// Builds the account description, for example type "X", destination "d" and login "l" give
		// "X (d), l".
		StringBuffer destination = new StringBuffer();
		
		destination.append(export.getDestinationTypeName());
		
		// Without an account only the destination type name is shown.
		if (export.getAccount()!=null) {
			// An empty destination skips the parentheses, giving "X, l".
			if (!"".equals(export.getAccount().getDestination())) {
				destination.append(" (");
				destination.append(export.getAccount().getDestination());
				destination.append(")");
			}
		
			destination.append(", ");
			destination.append(export.getAccount().getLogin());
		}
		
		//Client section
		section = getToolkit().createFormSection(parent, getTitle(export), 2, false, false);
		client = (Composite)section.getClient(); 

		textLabel(client, "Typ", export.getTypeName());
		textLabel(client, "Konto", destination.toString());
		// A null date is skipped by dateTimeLabel, so an export that has not been sent shows no
		// sending-date row.
		dateTimeLabel(client, "Data zaplanowania", export.getCreateDate());
		dateTimeLabel(client, "Data wysłania", export.getSendStopDate());
		textLabel(client, "Status", export.getStatusName());
		
		section = getToolkit().createFormSection(parent, "Dodatkowe informacje", 2, false, false);
		client = (Composite)section.getClient(); 
		
		textLabel(client, "Rozmiar", FormatUtils.formatSize(export.getExportedTotalSize()));
		// The date range is formatted by the list's label provider, so the preview matches the
		// list column.
		textLabel(client, "Zakres dat", ExportListColumnLabelProviderFactory.formatDateRange(export.getDataRangeFrom(), export.getDataRangeTo()));
		
		// Zero counts are hidden because numberLabel shows only values above zero.
		numberLabel(client, "Oferty zmodyfikowane", export.getExportedPropertiesCount());
		numberLabel(client, "Oferty usunięte", export.getDeletedPropertiesCount());
		numberLabel(client, "Zdjęcia", export.getExportedPhotosCount());

		reflow();
	}
						
	private StyledText numberLabel(Composite client, String label, int value) {
		// A count of 1500 is shown through nf, for example as "1,500" in an English locale.
		if (value>0)
			basicLabel(client, label, nf.format(value), SWT.WRAP);
		return null;
	}
	
	private StyledText dateTimeLabel(Composite client, String label, Date value) {
		// Date and time are both shown, formatted by the user's date preference.
		if (value!=null)
			basicLabel(client, label, DatePreference.getDefault().getDateAndTime(value), SWT.WRAP);
		return null;
	}

	private StyledText textLabel(Composite client, String label, String value) {
		// A null or empty value makes basicLabel return null without adding a row.
		return basicLabel(client, label, value, SWT.WRAP);
	}

}
