/*
 * Provides a read-only editor tab that shows, for a saved agent, the activity table returned by
 * the agency admin manager as HTML in an embedded browser. Cells reading exactly tak or nie are
 * swapped for allow and disallow icons copied from a core bundle into the workspace location. When
 * the table cannot be loaded, the error message replaces the page.
 */
package com.seldafen.agencja3000.common.ui.dialogs.part;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;
import com.seldafen.platform3000.rcp.utils.BundleUtils;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class AgentPrivilagesPart implements IEditorTab
{
	/**
	 * Set by isShowTab and createTabControl; getAgent reads the edited object through it.
	 */
	private IEditorView editor;
	private Composite parent;
	private MFormToolkit toolkit;

	@Override
	public boolean isShowTab(IEditorView editor)
	{
		this.editor = editor;

		if ( editor == null ) return false;

		// As in the photo tab, only an existing agent with a positive id gets this tab; a new
		// agent without an id does not.
		if ( getAgent() != null && getAgent().getId() > 0 )
		{
			return true;
		}

		return false;
	}

	@Override
	public void createTabControl(IEditorView editor, Composite parent)
	{
		this.editor = editor;
		this.parent = parent;

		this.toolkit = editor.getToolkit();
		
		// Copy the allow/disallow icons to the workspace so the browser can reference them
		new File(Platform.getLocation()+"/activity").mkdirs();
		BundleUtils.copyFile("com.seldafen.platform3000.rcp.core", "images/allow.png", new File(Platform.getLocation()+"/activity/allow.png"));
		BundleUtils.copyFile("com.seldafen.platform3000.rcp.core", "images/disallow.png", new File(Platform.getLocation()+"/activity/disallow.png"));
		
		parent.setLayout(new FillLayout());

		Composite client = getToolkit().createComposite(parent);
		client.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());

		Browser browser = new Browser(client, SWT.BORDER);
		browser.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		String html = "";
		try
		{
			html = Platform5000UI.getDefault().getAgencyAdminManager().getAgentActivities(getAgent());
			// Only cells whose markup is exactly <td>tak</td> or <td>nie</td> are replaced, and
			// the img src points at the copied files by their absolute workspace path.
			html = html.replace("<td>tak</td>", "<td><img src=\""+Platform.getLocation()+"/activity/"+"allow.png\" alt=\"tak\" /></td>");
			html = html.replace("<td>nie</td>", "<td><img src=\""+Platform.getLocation()+"/activity/"+"disallow.png\" alt=\"nie\" /></td>");
		}
		catch (PlatformException e)
		{
			// On failure the exception message itself becomes the browser content.
			html = e.getMessage();
		}

		browser.setText(html);

		// adapt gives parent the form toolkit's colours so it matches the rest of the editor.
		getToolkit().adapt(parent);
		parent.layout(true);
	}

	public Agent getAgent()
	{
		return (Agent)getEditor().getObject(Platform5000UI.getDefaultLocale());
	}

	public IEditorView getEditor()
	{
		return editor;
	}

	public Composite getParent()
	{
		return parent;
	}

	public MFormToolkit getToolkit()
	{
		return toolkit;
	}

	@Override
	public void setFocus()
	{
	}

	@Override
	public void doSave()
	{
	}

	@Override
	public String isValid()
	{
		return null;
	}

	@Override
	public void dispose()
	{
	}
}
