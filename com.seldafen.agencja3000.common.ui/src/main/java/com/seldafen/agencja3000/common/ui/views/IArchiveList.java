/*
 * Contract for a list that shows current, archived or all entries, chosen by the int mode 1, 2 or
 * 3.
 */
package com.seldafen.agencja3000.common.ui.views;

public interface IArchiveList {
	static final int ACTUAL=1;
	static final int ARCHIVE=2;
	static final int ALL=3;
	public void setArchiveList(int archiveList);
	public int getArchiveList();
}
