/*
 * Returns the proposals for a word; ACTIVATION_DELAY is an implicitly static final constant.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import java.util.List;

public interface IMAssistContentProvider {
	
	public static int ACTIVATION_DELAY = 1000;
	
	public List getProposals(String word);
	
}
