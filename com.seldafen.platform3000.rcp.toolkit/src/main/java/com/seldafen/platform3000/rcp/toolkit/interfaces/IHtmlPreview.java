/*
 * Implementations supply the HTML text for a preview through getHtml.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

public interface IHtmlPreview {
	public String getHtml();
}
