/*
 * Provides the table column providers that the Eclipse extension registry builds for the export
 * preview list, choosing one by the column id given in the extension configuration.
 * setInitializationData must run before create() so that the id is known. The only column is
 * isSend. It shows whether a property would be exported to the account selected in the open export
 * preview view. That result depends on the property's state, on matching departments and on stored
 * per-account export settings.
 */
package com.seldafen.agencja3000.core.pro.list;

import com.seldafen.agencja3000.core.pro.views.ExportPropertiesPreviewView;
import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.PropertyExportSettings;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ExportPreviewColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {

	private String	columnName	= "";

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) throws CoreException {
		// The extension's id attribute decides what create() builds; a null or empty id fails with
		// a CoreException instead of producing a provider.
		columnName = config.getAttribute("id");
		if (columnName == null || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.seldafen.agencja3000.core.pro", "Brak identyfikatora kolumny!"));
		}
	}

	@Override
	public Object create() throws CoreException {
		// Only the isSend id is supported; any other id makes create() return null.
		if ("isSend".equals(columnName)) {
			return new BooleanColumnProvider<Property>() {
				private ExportPropertiesPreviewView view;

				private ExportAccount getSelectedAccount() {
					// The export preview view is looked up in the active page on first use and
					// kept once found; while it is not open the field stays null and the lookup
					// repeats on the next call. Any failure, such as no active window or a view of
					// another type, is printed and treated as no selected account.
					if (view == null) {
						try {
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							if (page != null) {
								view = (ExportPropertiesPreviewView) page.findView("com.seldafen.agencja3000.export.preview.view");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return view != null ? view.getSelectedAccount() : null;
				}

				@Override
				public Object getValue(Property object) {
					// Deleted, archived or not-for-internet properties are never shown as sent,
					// whatever the account settings say.
					if (object.isDeleted() || object.isArchived() || !object.isSendToInternet()) {
						return false;
					}

					if (getSelectedAccount() == null) {
						return false;
					}
					// A department id of 0 means the account has no department and accepts
					// properties from any department; otherwise they must match, e.g. account
					// department 3 and property department 5 gives false.
					int accountDepartmentId = getSelectedAccount().getDepartment() != null ? getSelectedAccount().getDepartment().getId() : 0;
					if (accountDepartmentId > 0) {
						AgencyDepartment propertyDepartment = object.getAgencyDepartment();
						if (propertyDepartment == null || propertyDepartment.getId() != accountDepartmentId) {
							return false;
						}
					}

					// Per-account choices are loaded by the property's id; with no settings row,
					// or no entry for this account, the property counts as sent.
					PropertyExportSettings exportSettings = Platform5000UI.getDefault().getPropertyDAO()
							.getById(PropertyExportSettings.class, object.getId());
					if (exportSettings != null) {
						Boolean send = exportSettings.getExportAccountSettings(getSelectedAccount().getId());
						if (send != null) {
							return send;
						}
					}
					return true;

				}
			};
		}
		return null;
	}
}
