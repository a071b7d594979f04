/*
 * Integer codes for enabled, disabled or all states, plus one get/set pair.
 */
package com.seldafen.agencja3000.common.ui.views;

public interface IAgentStateList {
	public static final int ENABLED = 1;
	public static final int DISABLED = 2;
	public static final int ALL = 3;

	public void setAgentState(int s);
	public int getAgentState();
}
