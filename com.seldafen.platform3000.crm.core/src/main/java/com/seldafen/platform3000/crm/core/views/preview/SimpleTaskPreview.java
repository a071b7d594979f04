/*
 * Shows a read-only summary of one CrmTask in three form sections: the main fields, the assigned
 * agents and the description. The constructor subscribes platformEventListener to the task DAO. An
 * update for the shown task's id replaces the stored task and rebuilds the preview on the UI
 * thread, while a delete only calls cleanUp. Disposing a newly given parent unsubscribes the
 * listener. createLabel turns a named CrmTask field into a captioned row, formats dates, and
 * renders the agent list as its own uncaptioned block.
 */
package com.seldafen.platform3000.crm.core.views.preview;

import com.seldafen.agencja3000.common.ui.views.preview.AbstractPreview;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.rcp.client.CrmTaskDAO;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.interfaces.PlatformEventListener;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IPreview;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

public class SimpleTaskPreview extends AbstractPreview implements	IPreview<CrmTask> {

	private CrmTask task;
	
	public SimpleTaskPreview() {
		super();
		
		// platformEventListener is set by its field initializer before this body runs, so the
		// listener registered here is non-null.
		CrmTaskDAO dao = (CrmTaskDAO)Platform5000UI.getDefault().getCrmTaskDAO();
		dao.addPlatformEventListener(platformEventListener);
	}

	private PlatformEventListener platformEventListener = new PlatformEventListener() {

		@Override
		public void onInsert(Object object) {
		}

		@Override
		public void onUpdate(Object object) {
			// Only an update whose id matches the shown task replaces it; the cast requires the
			// DAO to deliver CrmTask objects.
			if (task != null && task.getId() == ((CrmTask)object).getId()) {
				task = (CrmTask) object;
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						cleanUp();
						createPreview(task, getParent());
					}
				});
			}
		}

		@Override
		public void onDelete(int id) {
			if (task != null && task.getId() == id) {
				Display.getDefault().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						cleanUp();
					}
				});
			}
		}
		
	};

	@Override
	public String getTitle(CrmTask item) {
		// Without a title, the fallback is the task date with hours and minutes, then a comma,
		// then createdBy's text; createdBy must be non-null on that path.
		if (item.getTitle() != null && !"".equals(item.getTitle())) {
			return item.getTitle();
		} else {
			return DatePreference.getDefault().getDateAndTime(item.getTaskDate(), DatePreference.TIME_HHMM)+", "+item.getCreatedBy().toString();
		}
	}

	@Override
	public void preloadData(CrmTask item) {
	}

	@Override
	public void createPreview(CrmTask item, Composite parent) {
		if (item == null) {
			return;
		}
		if (parent == null || parent.isDisposed()) {
			return;
		}
		// Only a new parent gets a dispose listener, so the same-parent rebuild done by onUpdate
		// does not stack listeners.
		if (parent != getParent()) {
			parent.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					CrmTaskDAO dao = (CrmTaskDAO)Platform5000UI.getDefault().getCrmTaskDAO();
					dao.removePlatformEventListener(platformEventListener);
				}
			});
		}
		setParent(parent);
		getToolkit().adapt(parent);
		
		parent.setLayout(new GridLayout(3, false));

		this.task = item;
		
		Section section = getToolkit().createFormSection(parent, getTitle(item), 
				2,
				false, false);
		Composite client =  (Composite)section.getClient();

		createLabel(client, task, "title");
		createLabel(client, task, "taskDate");
		createLabel(client, task, "taskEndDate");
		createLabel(client, task, "taskAlarm");
		createLabel(client, task, "priority");
		createLabel(client, task, "status");
		createLabel(client, task, "completePercent");

		createLabel(client, task, "createdBy");
		createLabel(client, task, "createdDate");
		createLabel(client, task, "modifyBy");
		createLabel(client, task, "modifyDate");
		
		
		// This single-column section holds only the agent list, which createLabel's AGENT case
		// produces.
		section = getToolkit().createFormSection(parent, "Agenci", 
				1,
				false, false);
		client =  (Composite)section.getClient();
		
		createLabel(client, task, "agents");

		
		
		section = getToolkit().createFormSection(parent, "Opis", 
				1,
				false, false);
		client =  (Composite)section.getClient();

		// The description is shown without a caption; the 400-pixel width hint gives the wrapping
		// text a width to wrap against, while the text still grabs extra space.
		StyledText lVal = basicLabel(client, null, task.getDesc(), SWT.WRAP);
		try {
			lVal.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).create());
		} catch (Exception e) {
			e.printStackTrace();
		}
		reflow();
	}

	public void createLabel(Composite client, Object item, String fieldName) {
		if (client == null || item == null || fieldName == null) {
			return;
		}
		
		FieldManager fm = FieldManager.getInstance(CrmTask.class);
		try {
			Field f = fm.getField(fieldName);
			// A field with null or empty text is skipped before any type handling.
			if (f.getText(item) == null || "".equals(f.getText(item))) {
				return;
			}
			String t = null;
			switch (f.getType()) {
			case Field.DATE:
				// Creation and modification dates use the one-argument formatter; the task date,
				// end date and alarm use TIME_HHMM.
				if (fieldName.equals("createdDate") || fieldName.equals("modifyDate")) {
					t = DatePreference.getDefault().getDateAndTime((Date)f.getValue(item)); 
				} else {
					t = DatePreference.getDefault().getDateAndTime((Date)f.getValue(item), DatePreference.TIME_HHMM); 
				}
				break;
			case Field.AGENT:
				// the agent list is shown as its own multi-line label without a caption
				if (f.getValue(item) instanceof List) {
					List<Agent> agents = (List<Agent>)f.getValue(item);
					if (agents != null && agents.size() > 0) {
						basicLabel(client, null, ListConvertUtils.toString(agents, "\n"), SWT.LEFT);
					}
				}
				break;
				
			default:
				t = f.getText(item);
				break;
			}
			// For the AGENT case t is still null, so the method returns here and no captioned row
			// duplicates the agent list.
			if (t == null || "".equals(t)) {
				return;
			}
			basicLabel(client, f.getLabel(), t, SWT.WRAP);
		} catch (FieldException e) {
			// A FieldException prints its trace and skips just this field.
			e.printStackTrace();
		}
	}

}
