/*
 * Builds the main editing tab for a CRM task and writes its changes back on save. createTabControl
 * lays out sections for task parameters, agents, description and, for saved tasks the user may
 * modify, a free-text comment box, with each field's read-only state taken from isEditable and the
 * editor's read-only flag. Listeners tie the start and end dates together and push the completion
 * percentage to 100 when the status becomes finished. isValid rejects a start after the end, and
 * doSave merges a non-empty comment into the task description before stamping the modify date and
 * agent.
 */
package com.seldafen.platform3000.crm.core.views.tabs;

import com.seldafen.platform3000.crm.core.utils.CrmTaskActivityAdapter;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.ErrorMessage;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.ComboEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.DateTimeEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.EditFieldBase;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChanged;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.FieldChangedListener;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.IEditField;
import com.seldafen.platform3000.rcp.toolkit.forms.fields.TextEditField;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The section and field references are filled only by createTabControl, so isValid and doSave
 * depend on it having run; isValid checks the date fields for null and doSave checks commentField.
 */
public class TaskMainEditPart extends TaskEditPart implements IEditorTab, FieldChangedListener  {

	protected final Log log = LogFactory.getLog(getClass());
	
	/**
	 * secComment stays null whenever isCommentAdditionAvailable is false at creation time.
	 */
	private Section secMain;
	private Section secAgents;
	private Section secDescription;
	private Section secComment;
	
	/**
	 * Both date fields are kept so the cross-listeners and isValid can compare their values.
	 */
	private IEditField taskDate;
	private IEditField taskEndDate;
	
	private IEditField status;
	private IEditField completePercent;
	
	/**
	 * commentField is null unless the comment section was built, and doSave reads it only when
	 * present.
	 */
	private Text commentField;
	
	@Override
	public void createTabControl(final IEditorView editor, Composite parent) {
		super.createTabControl(editor, parent);
		
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(1, false));
		secMain = getToolkit().createFormSection(parent, "Parametry zadania", 2, false, false);
		secAgents = getToolkit().createFormSection(parent, "Agenci", 2, false, false);
		// The asterisk on the description title appears only when the field will be editable,
		// matching the read-only flag later passed for "desc".
		secDescription = getToolkit().createFormSection(parent, "Opis" + (isEditable() && !getEditor().isReadOnly() ? "*" : ""), 1, false, false);
		if(isCommentAdditionAvailable())secComment = getToolkit().createFormSection(parent, "Dodaj komentarz", 1, false, false);
		
		Composite mainComp = (Composite)secMain.getClient();
		Composite agentsComp = (Composite)secAgents.getClient();
		Composite descriptionComp = (Composite)secDescription.getClient();
		Composite commentComp = null;
		if(isCommentAdditionAvailable())commentComp = (Composite)secComment.getClient();
		
		mainComp.setLayout(new GridLayout(2, false));
		mainComp.setLayoutData(GridDataFactory.fillDefaults().create());
		
		agentsComp.setLayout(new GridLayout(1, false));
		agentsComp.setLayoutData(GridDataFactory.fillDefaults().create());

		try {
			// Title and both dates lock when the task may not be modified, whereas alarm,
			// priority, status and percent below lock only when the whole editor is read-only.
			IEditField editField = createField(mainComp, "title", !isEditable() || getEditor().isReadOnly());
			taskDate = createField(mainComp, "taskDate", !isEditable() || getEditor().isReadOnly());
			taskEndDate = createField(mainComp, "taskEndDate", !isEditable() || getEditor().isReadOnly());
			createField(mainComp, "taskAlarm",  getEditor().isReadOnly());
			editField = createField(mainComp, "priority",  getEditor().isReadOnly());
			status = createField(mainComp, "status",  getEditor().isReadOnly());			
			completePercent = createField(mainComp, "completePercent",  getEditor().isReadOnly());
			
			// Shows the creator as read-only text; if the stored value is not an Agent,
			// createControl returns null and no control is made.
			new TextEditField(mainComp, manager.getField("createdBy"), getCrmTask(), 8, true) {
				public Control createControl(final Composite parent) {
					if(getValueFromObject()!=null) {
						Agent value = null;
						if(getValueFromObject() != null) {
							if(getValueFromObject() instanceof Agent)value = (Agent) getValueFromObject();
						}
						if(value != null)return new MReadOnlyValue(parent, value.toString());
					}
					return null;
				}
			};
			// Same read-only pattern for the creation date, formatted through DatePreference.
			new TextEditField(mainComp, manager.getField("createdDate"), getCrmTask(), 8, true) {
				public Control createControl(final Composite parent) {
					if(getValueFromObject()!=null) {
						Date value = null;
						if(getValueFromObject() != null) {
							if(getValueFromObject() instanceof Date)value = (Date) getValueFromObject();
						}
						if(value != null)return new MReadOnlyValue(parent, DatePreference.getDefault().getDate(value));
					}
					return null;
				}
			};
			
			// This is the height hint while editing. In a read-only editor SWT.DEFAULT lets the
			// control take its own height.
			int height = 150;
			// The agents list also locks unless CrmTaskActivityAdapter.can allows CRM_TASK_LET for
			// this task.
			editField = createField(agentsComp, "agents", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 
					!isEditable() || getEditor().isReadOnly() || !CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET, getEditor().getCrmTask()));
			// Hides the label and lets the multi-line control grab space; a failed cast to
			// EditFieldBase is only printed, so the form still opens.
			try {				
				((EditFieldBase)editField).getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(true).span(2, 1).create());
				((EditFieldBase)editField).getLayoutControl().setLayoutData(GridDataFactory.fillDefaults().grab(true,  true).hint(100, getEditor().isReadOnly() ? SWT.DEFAULT : height).create());
			}
			catch(Exception ex) {ex.printStackTrace();}
			
			// The description gets twice the agents' editing height hint, 300 against 150.
			height = 300;
			editField = createField(descriptionComp, "desc", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL, 
					!isEditable() || getEditor().isReadOnly());
			try {				
				((EditFieldBase)editField).getLabel().setLayoutData(GridDataFactory.fillDefaults().exclude(true).span(2, 1).create());
				((EditFieldBase)editField).getLayoutControl().setLayoutData(GridDataFactory.fillDefaults().grab(true,  true).hint(100, getEditor().isReadOnly() ? SWT.DEFAULT : height).create());
			}
			catch(Exception ex) {ex.printStackTrace();}						
			descriptionComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(100, 256).create());
			descriptionComp.pack();
			descriptionComp.layout(true);
			
			if(isCommentAdditionAvailable()) {
				// Changes in the comment box mark the editor dirty so the user can save a comment
				// without touching any other field.
				commentField = MFormUtils.getToolkit().createText(commentComp, null, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
				commentField.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(100, getEditor().isReadOnly() ? SWT.DEFAULT : 100).create());
				commentField.addModifyListener(new ModifyListener() {			
					public void modifyText(ModifyEvent e) {
						getEditor().setDirty(true);
					}
				});
			}

			// keep the start date not later than the end date
			taskDate.addModifyListener(new FieldChangedListener() {

				// If the start moves past the end, the end is pulled forward to the start, e.g.
				// start 14:00 and end 12:00 on the same day gives end 14:00.
				public void fieldChanged(FieldChanged event) {
					if(taskDate.getValue() != null && taskEndDate.getValue() != null) {
						if(((Date)taskDate.getValue()).after((Date)taskEndDate.getValue()))((DateTimeEditField)taskEndDate).getFDateTime().setDate((Date)taskDate.getValue());					
					}
				};			
			});

			taskEndDate.addModifyListener(new FieldChangedListener() {

				// The mirror rule: an end set before the start pulls the start back to the end.
				public void fieldChanged(FieldChanged event) {
					if(taskDate.getValue() != null && taskEndDate.getValue() != null) {
						if(((Date)taskDate.getValue()).after((Date)taskEndDate.getValue()))((DateTimeEditField)taskDate).getFDateTime().setDate((Date)taskEndDate.getValue());					
					}
				};			
			});

			// a finished task is set to 100 percent complete
			status.addModifyListener(new FieldChangedListener() {

				// Only a canonical dictionary value "zakończone" triggers the change; a null
				// status is ignored.
				public void fieldChanged(FieldChanged event) {
					if(status.getValue() == null)return;
					DictionaryValue value = (DictionaryValue)status.getValue();
					if("zako\u0144czone".equals(value.getValue()) && value.isCanonical()) {
						if(completePercent.getValue()!=null) {
							Integer cp = (Integer)completePercent.getValue();
							if(cp.intValue() >= 100)return;
						}
						((ComboEditField)completePercent).getCombo().setText("100");
					}
				};			
			});
		} catch (FieldException ex) {
			ex.printStackTrace();
			// A FieldException skips the remaining fields and listeners, and an error dialog is
			// shown asynchronously.
			new ErrorMessage("B\u0142\u0105d tworzenia formularza edycji zadania! ", ex).showAssync();
		}

		getToolkit().adapt(mainComp);
		getToolkit().adapt(agentsComp);
		getToolkit().adapt(descriptionComp);
		getToolkit().adapt(parent);
	}

	@Override
	public String isValid() {
		// A message from the parent's validation takes precedence; null or empty means valid so
		// far.
		String s = super.isValid();
		if(s != null && !"".equals(s))return s;
		
		if(taskDate != null && taskDate.getValue() !=null 
				&& taskEndDate != null && taskEndDate.getValue() !=null) {
			// Equal start and end pass, because only a start strictly after the end is rejected.
			if(((Date)taskDate.getValue()).after((Date)taskEndDate.getValue()))return "Data rozpocz\u0119cia zadania musi by\u0107 wcze\u015bniejsza od daty zako\u0144czenia!";
		}
		
		return null;
	}
	
	@Override
	public void doSave() {
		// The parent saves first; one Date instance then serves as both the comment timestamp and
		// the modify date.
		super.doSave();
		
		Date date = new Date();
		
		// An empty comment leaves the description untouched.
		String comment = commentField != null ? MFormUtils.getValue(commentField) : null;
		if(comment != null && !"".equals(comment)) {
			StringBuffer newDesc = new StringBuffer();
			
			// 1 puts the new comment above the description, 0 appends it below
			int commentDirection = 0;
			// A preference read that throws falls back to 0, appending below.
			try {commentDirection = Platform5000UI.getDefault().getAgencyPreferenceStore().getInt("comment.direction");}
			catch(Exception ex2) {
				commentDirection = 0;
				ex2.printStackTrace();
			}
			
			// Newest-first layout: header with agent and time, the comment, a dashed separator,
			// then the old description.
			if(commentDirection == 1) {
				newDesc.append("Komentarz: " + Platform5000UI.getSession().getAgentData().toString());
				newDesc.append("\r\nData: " + DatePreference.getDefault().getDateAndTime(date));
				newDesc.append("\r\n\r\n" + comment);
				newDesc.append("\r\n\r\n---------------------------------------------------------------\r\n\r\n");
				newDesc.append(getEditor().getCrmTask().getDesc());
			}
			else if(commentDirection ==0) {			
				newDesc.append(getEditor().getCrmTask().getDesc());
				newDesc.append("\r\n\r\n---------------------------------------------------------------");
				newDesc.append("\r\nKomentarz: " + Platform5000UI.getSession().getAgentData().toString());
				newDesc.append("\r\nData: " + DatePreference.getDefault().getDateAndTime(date));
				newDesc.append("\r\n\r\n" + comment);
			}
			if(newDesc.length() > 0)getEditor().getCrmTask().setDesc(newDesc.toString());
		}

		
		// The modify stamp is set on every save, with or without a comment.
		getEditor().getCrmTask().setModifyDate(date);
		getEditor().getCrmTask().setModifyBy(Platform5000UI.getSession().getAgentData());
	}
	
	public boolean isShowTab(IEditorView editor) {
		return true;
	}

	/**
	 * Comments are offered only for saved tasks (id above 0) in a writable editor when the task
	 * allows CRM_TASK_MODIFY or CRM_TASK_LET_MODIFY.
	 */
	private boolean isCommentAdditionAvailable() {
		if(!getEditor().isReadOnly() && getEditor().getCrmTask() != null && getEditor().getCrmTask().getId() > 0
				&& (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_MODIFY, getEditor().getCrmTask())
						|| CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_LET_MODIFY, getEditor().getCrmTask())))return true;
		
		return false;
	}
	
	/**
	 * A new task with id 0 or less is always editable; a saved one needs CRM_TASK_MODIFY, and a
	 * null task is not editable.
	 */
	private boolean isEditable() {
		if(getEditor().getCrmTask() != null) {
			if(getEditor().getCrmTask().getId() <= 0)return true;
			else return (CrmTaskActivityAdapter.can(ActivityList.CRM_TASK_MODIFY, getEditor().getCrmTask()));
		}
		return false;
	}
	
}
