/*
 * Contract for a list that shows active, inactive or all accounts, chosen by the int state 1, 2 or
 * 3.
 */
package com.seldafen.agencja3000.common.ui.views;

public interface IExportAccountList {
	static final int ACTIVE=1;
	static final int INACTIVE=2;
	static final int ALL=3;
	public void setExpirationState(int expirationState);
	public int getExpirationState();
}
