/*
 * Creates a new user group or renames an existing one. The dialog asks only for a name. On OK the
 * name must be non-empty and must not belong to another group, checked against a group list loaded
 * once through the agency admin manager. Then either the given Group is renamed or a new one is
 * built, and putGroup is called. Any failure sets a message in the title area and leaves the
 * dialog open.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserGroupDialog extends TitleAreaDialog {

	
	/** Nazwa grupy*/
	private Text userGroupField;
	private Group group = null;
	/**
	 * Loaded on the first OK press and reused on later presses in the same dialog, so groups added
	 * elsewhere in the meantime are not seen.
	 */
	private List<Group> groups = null;
	
	public UserGroupDialog(Shell parent, Group group) {
		super(parent);
		setTitle("Grupy użytkowników");
		
		setGroup(group);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Grupy użytkowników");
	}

	@Override
	public void create() {
		super.create();

		// A group with an id above zero counts as already saved; a null group or id 0 is shown as
		// a new group.
		setTitle((getGroup()!=null && getGroup().getId()>0?"Edycja grupy":"Nowa grupa"));
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		getShell().pack();
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		body.setLayout(new GridLayout(2, false));
		
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd.minimumWidth = 350;
		GridData gdl = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);

		Label label = new Label(body, SWT.NONE);
		label.setLayoutData(gdl);
		label.setText("Nazwa*:");
		
		userGroupField = new Text(body, SWT.BORDER);
		userGroupField.setToolTipText("Nazwa grupy");
		userGroupField.setLayoutData(gd);
		
		if (getGroup()!=null)
		{
			userGroupField.setText(getGroup().getName());
		}
		
		return body;
	}

	@Override
	protected void okPressed() {
		
		// An empty name stops here before any server call is made.
		if (PlatformValidator.isEmpty(userGroupField.getText()))
		{
			setMessage("Podaj nazwę dla grupy!", IMessageProvider.INFORMATION);
			return;
		}

		String oldName = getGroup()!=null ? getGroup().getName() : null;
		try {
			if (groups==null)
			{
				groups = Platform5000UI.getDefault().getAgencyAdminManager().getGroups();
			}
			if (groups!=null)
			for (Group g: groups)
			{
				// The comparison is exact and case-sensitive, so "Admin" and "admin" count as
				// different names.
				if (g.getName().equals(userGroupField.getText()))
				{
					// A match passes only when it is the group being edited itself, which lets a
					// group keep its own name.
					if (getGroup()!=null && 
							(
									getGroup()==null ||
									g.equals(getGroup())) ) // ekdytuje biezaca grupe z nowa nazwa
					{
						
					} else
					{
						setMessage("Nazwa grupy jest już zajęta!", IMessageProvider.INFORMATION);
						return;
					}
				}
					
			}
		
			Group g = null;
			if (getGroup()!=null)
			{
				// The caller's Group object is renamed in place before saving; the old name is
				// restored if putGroup fails.
				g = getGroup();
				g.setName(userGroupField.getText());
			} else
			{
				// A new group is built with id 0 and the current agency data.
				g = new Group(0, Platform5000UI.getDefault().getAgencyData(), userGroupField.getText());
				
			}

			Platform5000UI.getDefault().getAgencyAdminManager().putGroup(g);
			
		} catch (PlatformException e) {
			e.printStackTrace();
			if (getGroup()!=null)
			{
				getGroup().setName(oldName);
			}
			setMessage("Nie udało się zapisać grupy!", IMessageProvider.ERROR);
			return;
		}
		
		// A PlatformException keeps the dialog open with an error message.
		super.okPressed();
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}
}
