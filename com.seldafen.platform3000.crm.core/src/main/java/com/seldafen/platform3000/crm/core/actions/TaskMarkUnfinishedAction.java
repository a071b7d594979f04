/*
 * Mark action with its own id and labels whose target completion is 0, so tasks are reset to
 * unfinished.
 */
package com.seldafen.platform3000.crm.core.actions;

public class TaskMarkUnfinishedAction extends TaskMarkFinishedAction {

	protected void init() {
		setId("agencja3000.task.unfinished");
		setText("Oznacz jako niezakończone");
		setDescription("Oznacz zadanie jako niezakończone");
		setActionDefinitionId("agencja3000.crm.task.edit");
	}

	protected int getCompletePercent() {
		return 0;
	}

}
