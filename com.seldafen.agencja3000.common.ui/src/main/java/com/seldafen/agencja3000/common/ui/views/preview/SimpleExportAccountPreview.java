/*
 * Shows an ExportAccount in three form sections covering the account, activity settings and offer
 * export. It is built by the same steps as the agent preview: the constructor registers for
 * platform events, the parent's dispose listener unregisters it, and an ExportAccountEvent with
 * the same id rebuilds the view on the UI thread. preloadData does nothing, so the account is set
 * only by createPreview.
 */
package com.seldafen.agencja3000.common.ui.views.preview;

import com.seldafen.platform3000.model.ExportAccount;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.events.ExportAccountEvent;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.interfaces.IExportDestinationType;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleExportAccountPreview 
	extends AbstractPreview
	implements IPreview<ExportAccount>, IPlatformEventListener 
{
	/**
	 * Field metadata for ExportAccount, looked up by property name in createLabel.
	 */
	private FieldManager manager = FieldManager.getInstance(ExportAccount.class);
	private ExportAccount exportAccount;
	private Composite client;
	private Section section;
	
	public SimpleExportAccountPreview() {
		super();
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
			
	
	public String getTitle(ExportAccount exportAccount) {
		return "Konto eksportu danych ("+exportAccount.getDestinationTypeName()+")";
	}
	
	public void preloadData(ExportAccount exportAccount) {
		/*
		 * Nothing
		 */
	}
	
	public void createPreview(ExportAccount item, Composite parent) {
		if (item==null) return;		
		if (parent==null || parent.isDisposed()) return;
		
		// The listener is added only for a new parent, so a rebuild into the same composite does
		// not add a duplicate.
		if (parent!=getParent()) {
			parent.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Platform5000UI.getDefault().removePlatformEventListener(SimpleExportAccountPreview.this);
				}
			});
		}
		setParent(parent);
		getToolkit().adapt(parent);
		parent.setLayout(new GridLayout(3, false));
		
		// Must be set before the createLabel calls, which return early while exportAccount is
		// null.
		exportAccount = item;
		
		
		//Client section
		section = getToolkit().createFormSection(parent, getTitle(exportAccount), 2, false, false);
		client = (Composite)section.getClient(); 

		createLabel(client, "destinationType");
		createLabel(client, "destination");
		createLabel(client, "login");
			
		section = getToolkit().createFormSection(parent, "Ustawienia aktywności", 2, false, false);
		client = (Composite)section.getClient();
		createLabel(client, "active");
		createLabel(client, "expirationDate");
		createLabel(client, "interval");
		
		section = getToolkit().createFormSection(parent, "Eksport ofert", 2, false, false);
		client = (Composite)section.getClient();
		createLabel(client, "sendGeolocation");
		createLabel(client, "defaultExportOffer");
		
		reflow();
	}
	
	private void createLabel(Composite client, String fieldName) {
		if (manager==null || exportAccount==null || client==null || fieldName==null) return;
		
		try {
			Field f = manager.getField(fieldName);
			// A field with empty display text produces no row.
			if (f.getText(exportAccount)==null || "".equals(f.getText(exportAccount))) return;
			
			String t = null;

			
			// A null value with a non-null boolean companion is rendered as "tak" or "nie".
			if (f.getValue(exportAccount)==null && f.hasBoolField()  && f.getBoolValue(exportAccount)!=null) {
				t = f.getBoolValue(exportAccount)?"tak":"nie";
			}
			
			if (f.getValue(exportAccount)!=null) {
				switch (f.getType()) {
					//Enumeration field
					case Field.NUMBER:
						// destinationType holds an Integer code that is mapped to its name; other
						// numeric fields show their text with any unit.
						if (fieldName.equals("destinationType")) {
							t = IExportDestinationType.Utils.getName((Integer)f.getValue(exportAccount));
						} else {
							if (f.getUnitSymbol()!=null && !"".equals(f.getUnitSymbol()))
								t = f.getText(exportAccount)+" "+f.getUnitSymbol();
							else t = f.getText(exportAccount);
						}
						
						break;
					
					//Boolean field
					case Field.BOOLEAN:
						// Boolean values replace the companion result from above with "tak" or
						// "nie".
						t = ((Boolean)f.getValue(exportAccount))?"tak":"nie";
						break;
					
					//Date field
					case Field.DATE:
						// Dates are formatted through the user's date preference.
						t = DatePreference.getDefault().getDate((Date)f.getValue(exportAccount));
						break;
						
					default:
						if (f.getUnitSymbol()!=null && !"".equals(f.getUnitSymbol()))
							t = f.getText(exportAccount)+" "+f.getUnitSymbol();
						else t = f.getText(exportAccount);
					break;
				}
			}
			
			// Only non-empty text reaches basicLabel, which adds the caption and value pair.
			if (t!=null && !"".equals(t))
				basicLabel(client, f.getLabel(), t, SWT.WRAP);
			
		}
		catch (FieldException e) { 
			e.printStackTrace(); 
			return; 
		}
	}

	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof ExportAccountEvent) {
			fireEvent(((ExportAccountEvent)event).getExportAccount());
		}
		
	}

	/**
	 * The parameter shadows the field, so the field is reached through this; synchronized
	 * serializes concurrent events.
	 */
	private synchronized void fireEvent(ExportAccount exportAccount) {
		if (exportAccount==null || this.exportAccount==null) return;
		
		// Only events for the account being shown trigger a rebuild.
		if (this.exportAccount.getId() == exportAccount.getId()) {
			this.exportAccount = exportAccount;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					cleanUp();
					// The qualified field is read when the runnable runs, so the latest stored
					// account is shown.
					createPreview(SimpleExportAccountPreview.this.exportAccount, getParent());
				}
			});
		}
	}	
}
