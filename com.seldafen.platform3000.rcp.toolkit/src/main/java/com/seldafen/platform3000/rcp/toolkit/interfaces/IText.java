/*
 * Minimal read-write text contract, shaped like the SWT text getter and setter.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

public interface IText {
	public void setText(String text);
	public String getText();
}
