/*
 * Stand-in for org.jdesktop.jdic.desktop.DesktopException (JDIC), which no registry serves: the checked
 * exception of Desktop.browse and Desktop.mail. Written from what the callers in this repository use.
 */
package org.jdesktop.jdic.desktop;

public class DesktopException extends Exception {

	private static final long serialVersionUID = 6209148322749212471L;

	public DesktopException(String msg) {
		super(msg);
	}

}
