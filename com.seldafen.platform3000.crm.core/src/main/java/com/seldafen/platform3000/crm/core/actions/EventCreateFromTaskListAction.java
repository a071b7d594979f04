/*
 * Relabels the base action and gives it another action definition id. Its prefill still comes only
 * from values set on it, such as goalDesc and taskId.
 */
package com.seldafen.platform3000.crm.core.actions;

public class EventCreateFromTaskListAction extends EventCreateAction {

	public EventCreateFromTaskListAction() {
		super();
		setText("Stwórz zdarzenie z opisem zadania");
		setToolTipText("Dodaj nowe zdarzenie z domyślnie ustawionym opisem zaznaczonego zadania");
		setDescription("Dodaj nowe zdarzenie z domyślnie ustawionym opisem zaznaczonego zadania");
		setActionDefinitionId("agencja3000.newNoBind");
	}

}
