package com.seldafen.platform3000.rcp.toolkit.interfaces;

/***
 * Make menu button to hidde on list tootlbar
 */
public interface IHiddeOnList {
	
}
