/*
 * Holds one proposal whose content and label are both the same text, with no description and a
 * cursor position of 0.
 */
package com.seldafen.platform3000.rcp.toolkit.assist;

import org.eclipse.jface.fieldassist.IContentProposal;

class Proposal implements IContentProposal {
	private String text;

	public Proposal(String text) {
		this.text = text;
	}

	public String getContent() {
		return text;
	}

	public int getCursorPosition() {
		return 0;
	}

	public String getDescription() {
		return null;
	}

	public String getLabel() {
		return text;
	}
	
}
