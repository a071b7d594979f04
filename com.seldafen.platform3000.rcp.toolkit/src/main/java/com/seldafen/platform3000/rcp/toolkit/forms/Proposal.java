/*
 * A content proposal that wraps one string and returns it as content, label and description, with
 * a cursor position of 0.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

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
			return text;
		}

		public String getLabel() {
			return text;
		}

	}
