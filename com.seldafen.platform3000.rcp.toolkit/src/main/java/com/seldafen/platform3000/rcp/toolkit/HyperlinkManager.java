/*
 * Lazily created single instance that opens a URL in the desktop's default browser through the
 * JDIC Desktop API.
 */
package com.seldafen.platform3000.rcp.toolkit;

import java.net.MalformedURLException;
import java.net.URL;

import org.jdesktop.jdic.desktop.Desktop;
import org.jdesktop.jdic.desktop.DesktopException;

public final class HyperlinkManager {

	private static HyperlinkManager hyperlinkManager = null;
	
	private HyperlinkManager(){
	}
	
	public static HyperlinkManager getDefault(){
		if (hyperlinkManager == null){
			hyperlinkManager = new HyperlinkManager();
		}
		
		return hyperlinkManager;
	}
	
	public boolean openUrl(String url){
		if ((url == null) || ("".equals(url))){
			return false;
		}
		if (url.indexOf("://") < 0){
			url = "http://" + url;
		}
        try {
			Desktop.browse(new URL(url));
        	return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (DesktopException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
