package com.seldafen.platform3000.crm.core.views;

/**
 * Interfejs dla list z możliwością zawężania do: niezakończonych, zakończonych lub wszystkich
 *
 */
public interface IFinishStateList {

	/**
	 * EventListView treats any value other than UNFINISHED or FINISHED as ALL.
	 */
	public static final int UNFINISHED = 1;
	public static final int FINISHED = 2;
	public static final int ALL = 3;        //All states
	
	public void setFinishState(int state);
	
	public int getFinishState();
	
}
