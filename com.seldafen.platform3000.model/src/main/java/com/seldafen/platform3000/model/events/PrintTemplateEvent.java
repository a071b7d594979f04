/*
 * Reports an insert, update or delete of a print template, storing only its id, which is 0 for a
 * null template, for getTemplateId and toString.
 */
package com.seldafen.platform3000.model.events;

import com.seldafen.platform3000.model.PrintTemplate;

public class PrintTemplateEvent extends DomainObjectEvent {

	private static final long serialVersionUID = 1L;

	private int templateId;

	public PrintTemplateEvent(PrintTemplate template, int type) {
		super(template, type);
		this.templateId = template != null ? template.getId() : 0;
	}

	public int getTemplateId() {
		return templateId;
	}

	public String toString() {
		return getClass().getSimpleName() + "[type=" + getType() + ", id=" + templateId + "]";
	}
}
