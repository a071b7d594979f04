/*
 * Builds table column providers for export records as an Eclipse executable extension factory. The
 * extension registry first calls setInitializationData, which keeps the declaration's id attribute
 * in columnName. It then calls create, which picks the provider for that id; each provider reads
 * one Export property in getValue, and some also override getText or getImage for display. The
 * public static formatDateRange turns an export's data window into one text, and shortens the end
 * to a time when both ends fall on the same day.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.Export;
import com.seldafen.platform3000.model.utils.FormatUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.NumericColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

public class ExportListColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	private String columnName = null;
	
	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// columnName is the only state and create reads it, so this call must come first; a later
		// call replaces the column this factory builds.
		columnName = config.getAttribute("id"); 
		
		// A missing or empty id throws a CoreException with an error status for this plug-in, so
		// the registry fails to create the extension instead of create later matching no column.
		if (columnName != null && !"".equals(columnName)) {
			return;
		}
		throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.common.ui", "Brak identyfikatora kolumny!"));
	}

	@Override
	public Object create() throws CoreException {
		if ("id".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getId();
				}
			};
		} else
		if ("type".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				// The cell shows the readable type name, while getValue still returns the raw
				// type.
				public String getText(Object object) {
					return ((Export)object).getTypeName();
				}

				public Object getValue(Export item) {
					return item.getType();
				}
			};
		} else
		if ("destination".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				public Object getValue(Export item) {
					// The text is the type name, then the account's destination in brackets if it
					// is not empty, then a comma and the login: type T, destination D and login L
					// give "T (D), L", an empty D gives "T, L", and no account gives just "T".
					StringBuffer destination = new StringBuffer();
					destination.append(item.getDestinationTypeName());

					if (item.getAccount() != null) {
						if (!"".equals(item.getAccount().getDestination())) {
							destination.append(" (");
							destination.append(item.getAccount().getDestination());
							destination.append(")");
						}
						destination.append(", ");
						destination.append(item.getAccount().getLogin());
					}
					
					return destination.toString();
				}
			};
		} else
		if ("createDate".equals(columnName)) {
			return new DateTimeColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getCreateDate();
				}
			};
		} else
		if ("sendStopDate".equals(columnName)) {
			return new DateTimeColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getSendStopDate();
				}
			};
		} else
		if ("status".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				// The images are shared registry images, taken once per provider instance in the
				// initializer, so the provider never disposes them.
				private Image planned = null;
				private Image running = null;
				private Image ready = null;
				private Image sending = null;
				private Image success = null;
				private Image error = null;
				private Image canceled = null;
				private Image empty = null;
				{
					planned = Platform5000UI.getSharedImage("images/calendar.png");
					running = Platform5000UI.getSharedImage("images/run.png");
					ready = Platform5000UI.getSharedImage("images/zip.png");
					sending = Platform5000UI.getSharedImage("images/db_go.png");
					success = Platform5000UI.getSharedImage("images/accept.png");
					error = Platform5000UI.getSharedImage("images/error.png");
					canceled = Platform5000UI.getSharedImage("images/cancel.png");
					empty = Platform5000UI.getSharedImage("images/empty.gif");
				}
				
				// As in the type column, the label is the status name, while getValue returns the
				// raw status code that getImage also tests.
				public String getText(Object object) {
					return ((Export)object).getStatusName();
				}

				public Object getValue(Export item) {
					return item.getStatus();
				}

				// Each Export.STATUS_* code has its own icon. Any other code, or an element that is
				// not an Export, gets the empty icon.
				public Image getImage(Object element) {
					if (element instanceof Export) {
						Export export = (Export)element;
						if (export.getStatus() == Export.STATUS_PLANNED) {
							return planned;
						} else
						if (export.getStatus() == Export.STATUS_RUNNING) {
							return running;
						} else
						if (export.getStatus() == Export.STATUS_READY) {
							return ready;
						} else
						if (export.getStatus() == Export.STATUS_SENDING) {
							return sending;
						} else
						if (export.getStatus() == Export.STATUS_SUCCESS) {
							return success;
						} else
						if (export.getStatus() == Export.STATUS_ERROR) {
							return error;
						} else
						if (export.getStatus() == Export.STATUS_CANCELED) {
							return canceled;
						}

					}
					return empty;
				}
			};
		} else
		if ("errorMessage".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getErrorMessage();
				}
			};
		} else
		if ("exportedTotalSize".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				public String getText(Object object) {
					// Only the displayed text goes through FormatUtils.formatSize; getValue keeps
					// the plain number.
					return FormatUtils.formatSize(((Export)object).getExportedTotalSize());
				}

				public Object getValue(Export item) {
					return item.getExportedTotalSize();
				}
			};
		} else
		if ("dataRange".equals(columnName)) {
			return new ObjectColumnProvider<Export>() {
				public Object getValue(Export item) {
					return formatDateRange(item.getExportDataFrom(), item.getExportDataTo());
				}
			};
		} else
		if ("exportedPropertiesCount".equals(columnName)) {
			return new NumericColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getExportedPropertiesCount();
				}
			};
		} else
		if ("deletedPropertiesCount".equals(columnName)) {
			return (new NumericColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getDeletedPropertiesCount();
				}
			});
		} else
		if ("exportedPhotosCount".equals(columnName)) {
			return (new NumericColumnProvider<Export>() {
				public Object getValue(Export item) {
					return item.getExportedPhotosCount();
				}
			});
		}
		// Any other id, or no stored id at all, yields null rather than an exception.
		return null;
	}

	public static String formatDateRange(Date dateStart, Date dateEnd) {
		// Without a start there is no range to show, so the result is empty whatever the end is.
		if (dateStart == null) {
			return "";
		}
		
		StringBuffer b = new StringBuffer();
		b.append(DatePreference.getDefault().getDateAndTime(dateStart));
		
		// The check compares formatted text, not Date values, so two instants that look alike at
		// the display's precision print only once; a null end also prints only the start.
		if (dateEnd == null || DatePreference.getDefault().getDateAndTime(dateStart).equals(DatePreference.getDefault().getDateAndTime(dateEnd))) {
			return b.toString();
		}
		
		// Within one day the end repeats no date: a start at 10:00 and an end at 14:30 the same
		// day give the start's date and time, " - ", and only the end's time; across days both
		// ends are printed in full.
		if (isSameDay(dateStart, dateEnd)) {
			b.append(" - ");
			b.append(DatePreference.getDefault().getTime(dateEnd));
		} else {
			b.append(" - ");
			b.append(DatePreference.getDefault().getDateAndTime(dateEnd));			
		}
		return b.toString();
	}

	private static boolean isSameDay(Date a, Date b) {
		// Both calendars use the default time zone, so "same day" means the same local calendar
		// day: 23:30 and 00:30 of the next day differ in DAY_OF_YEAR and count as different days,
		// and comparing YEAR as well keeps equal day numbers in different years apart.
		Calendar ca = Calendar.getInstance();
		ca.setTime(a);
		Calendar cb = Calendar.getInstance();
		cb.setTime(b);
		return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
	}
}
