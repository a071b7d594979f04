/*
 * Builds one table column provider for CrmTask lists, chosen by the "id" attribute of the
 * extension element. The platform calls setInitializationData first, which stores that id in
 * columnName and rejects a missing or empty one. create then compares the id with fixed names and
 * returns a new anonymous provider whose getValue reads one task field. The provider's base type
 * sets how the value is rendered: date-time, boolean, numeric with a unit, or plain object. The
 * "photo" column instead draws an icon chosen by comparing the task's creator with the session's
 * agent.
 */
package com.seldafen.platform3000.crm.core.list;

import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.utils.ListConvertUtils;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.DateTimeColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.NumericColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;

/**
 * Builds the CrmTask column provider named by the "id" attribute of the extension element. An
 * unknown id makes create return null.
 */
public class CrmTaskColumnLabelProviderFactory implements IExecutableExtension, IExecutableExtensionFactory {
	/**
	 * Stays empty until setInitializationData runs, and an empty name matches no branch in create,
	 * which then returns null.
	 */
	private String columnName = ""; //$NON-NLS-1$

	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		// getAttribute gives null when the attribute is absent. The check below turns both null
		// and "" into a CoreException, so a bad id fails the extension when it loads rather than
		// leaving a column without a provider.
		columnName = config.getAttribute("id"); //$NON-NLS-1$
		if(columnName == null || "".equals(columnName)) //$NON-NLS-1$
			throw new CoreException(new Status(Status.ERROR, "com.seldafen.platform3000.crm.core", "Brak identyfikatora kolumny!")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Object create() throws CoreException {
		// Ids are compared with equals, so the match is case-sensitive: "Agents" matches no branch
		// and falls through to null.
		if("agents".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					// Agents are joined into one cell, separated by ", ".
					return ListConvertUtils.toString(item.getAgents(), ", "); //$NON-NLS-1$
				}
			};
		}else if("taskDate".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getTaskDate();
				}
			};
		}else if("taskEndDate".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getTaskEndDate();
				}
			};
		}else if("taskAlarm".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getTaskAlarm();
				}
			};
		}else if("priority".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					// A task with no priority yields null instead of failing. The status column
					// below follows the same rule.
					return item.getPriority() != null ? item.getPriority().getName() : null;
				}
			};
		}else if("status".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getStatus() != null ? item.getStatus().getValue() : null;
				}
			};
		}else if("completePercent".equals(columnName)){ //$NON-NLS-1$
			// Shown with a "%" unit, and the stored value is used as is.
			return new NumericColumnProvider<CrmTask>("%") { //$NON-NLS-1$
				public Object getValue(CrmTask item) {
					return item.getCompletePercent();
				}
			};
		}else if("done".equals(columnName)){ //$NON-NLS-1$
			return new BooleanColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.isDone();
				}
			};
		}else if("title".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getTitle();
				}
			};
		}else if("desc".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getDesc();
				}
			};
		}else if("createdBy".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getCreatedBy();
				}
			};
		}else if("createdDate".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getCreatedDate();
				}
			};
		}else if("modifyBy".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getModifyBy();
				}
			};
		}else if("modifyDate".equals(columnName)){ //$NON-NLS-1$
			return new DateTimeColumnProvider<CrmTask>() {
				public Object getValue(CrmTask item) {
					return item.getModifyDate();
				}
			};
		}else if("photo".equals(columnName)){ //$NON-NLS-1$
			return new ObjectColumnProvider<CrmTask>() {
				private Image taskin = null;
				private Image taskout = null;
				private Image empty = null;
				{
					// The three icons are shared registry images, so the provider never disposes them.
					taskin = Platform5000UI.getSharedImage("images/array_bottom.png"); //$NON-NLS-1$
					taskout = Platform5000UI.getSharedImage("images/array_top.png"); //$NON-NLS-1$
					empty = Platform5000UI.getSharedImage("images/empty.gif"); //$NON-NLS-1$
				}
				
				// This column carries no value and only draws an icon.
				public Object getValue(CrmTask object) {
					return null;
				}
				
				@Override
				public Image getImage(Object element) {
					// A non-CrmTask element always gets the empty icon. For a task, the icon
					// depends on isLetTask and on whether the creator equals the session's agent
					// data. A let task made by another agent gives taskin. A let task made by the
					// current agent gives taskout. A task that is not a let task gives empty in
					// both cases, through the first branch or the final fallback.
					if(element instanceof CrmTask){
						CrmTask item = (CrmTask)element;
						// Assumes every task has a creator, because equals is called on
						// getCreatedBy directly. The session's agent data is fetched again in each
						// condition rather than cached.
						if(!item.isLetTask() && item.getCreatedBy().equals(Platform5000UI.getSession().getAgentData())){
							return empty;
						}else if(item.isLetTask() && !item.getCreatedBy().equals(Platform5000UI.getSession().getAgentData())){
							return taskin;
						}else if(item.isLetTask() && item.getCreatedBy().equals(Platform5000UI.getSession().getAgentData())){
							return taskout;
						}
					}
					return empty;
				}
			};
		}else
			return null;
	}
}
