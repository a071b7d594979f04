/*
 * Contract for one tab of an editor view: whether it is shown, building its controls, focus,
 * saving, validation and disposal.
 */
package com.seldafen.platform3000.rcp.toolkit.interfaces;

import org.eclipse.swt.widgets.Composite;

public interface IEditorTab {
	
	boolean isShowTab(IEditorView editorView);
	
	void createTabControl(IEditorView editorView, Composite composite);
	
	void setFocus();
	
	void doSave();
	
	String isValid();
	
	void dispose();
}
