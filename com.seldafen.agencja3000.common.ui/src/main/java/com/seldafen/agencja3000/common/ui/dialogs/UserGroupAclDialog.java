/*
 * Shows one user group's permissions and lets the user edit them. createDialogArea fetches the
 * group's GroupActivity list from the agency admin manager and lays it out in a scrollable
 * seven-column grid, starting a new section with a header row whenever the admin group name
 * changes. A GroupActivityEditor keeps each row's widgets and turns them back into a new
 * GroupActivity. Header buttons call selectAll to toggle a whole column of a section, and
 * MySelectionListener enables a row's number fields only while its checkbox is ticked. On OK every
 * editor is read first, and the results are then sent one by one through putGroupActivity.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.Group;
import com.seldafen.platform3000.model.GroupActivity;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.NumberOnlyHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UserGroupAclDialog extends TitleAreaDialog {

	
	private Group group = null;
	/**
	 * Filled in createDialogArea, or set to an empty list if fetching fails; its order decides
	 * where sections begin.
	 */
	private List<GroupActivity> groupActivities = null;
	/**
	 * One editor per activity row, in the order of groupActivities; selectAll and okPressed both
	 * walk this list.
	 */
	protected List<GroupActivityEditor> groupActivityEditors = new ArrayList<GroupActivityEditor>();
	
	/**
	 * One GridData shared by every alarm and limit field, so all of them get the same 30-pixel
	 * width hint.
	 */
	private GridData gdText;
	
	public UserGroupAclDialog(Shell parent, Group group) {
		super(parent);
		setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.MAX | SWT.RESIZE);
		this.group = group;
		
		this.gdText = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
		this.gdText.widthHint = 30;
		
	}

	@Override
	public void create() {
		super.create();

		// group must be non-null by now because its name goes into the title; packing after the
		// content is built sizes the shell to fit the grid.
		setTitle("Uprawnienia grupy "+group.getName());
		setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
		getShell().pack();
	}
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Uprawnienia grupy użytkowników");
	}
	@Override
	protected Control createDialogArea(Composite parent) {
	    
	    // The whole grid sits in a scrolled composite, so a long permission list fits in a dialog
	    // the user can resize or maximise.
	    final ScrolledComposite scrolled = 
	        new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
	    scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
 
 		Composite content = new Composite(scrolled, SWT.NONE);
 		content.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
 		// Seven columns: activity name, then checkbox, alarm and limit for all objects, then the
 		// same three for the user's own objects; the header row fills them as 1 + 3 + 3.
 		content.setLayout(new GridLayout(7, false));
 		
 		GridData gdh3 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
 		gdh3.horizontalSpan=3;
 		GridData gdField = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1);
 		GridData gdLabel = new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1);
 		GridData gdSeparator = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
	    
 		Label label = null;
 		Button button = null;
 		
 		// lastName and first track the current section, so a header is drawn only when the admin
 		// group name changes and a separator only before the second and later headers.
 		String lastName = "";
 		boolean first  = true;
 		
 		label = new Label(content, SWT.NONE);
 		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		label.setText("Uprawnienie:");

		label = new Label(content, SWT.NONE);
 		label.setLayoutData(gdh3);
		label.setText("Obiekty wszystkich:");
		
		label = new Label(content, SWT.NONE);
 		label.setLayoutData(gdh3);
		label.setText("Obiekty użytkownika:");

		label = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN);
 		label.setLayoutData(gdSeparator);
	    
 		try {
			groupActivities = Platform5000UI.getDefault().getAgencyAdminManager().getGroupActivityList(getGroup());
		} catch (PlatformException e) {
			e.printStackTrace();
			// The dialog opens with no rows after telling the user.
			MessageDialog.openError(getParentShell(), "Błąd", "Nie udało się pobrać uprawnień grupy: " + e.getMessage());
			groupActivities = new ArrayList<GroupActivity>();
		}
		
		final Image canImage = Platform5000UI.createImage(content, "images/activity_can.png");
		final Image alarmImage = Platform5000UI.createImage(content, "images/activity_alarm.png");
		final Image limitImage = Platform5000UI.createImage(content, "images/activity_limit.png");
		
		// Sections depend on list order: names A, A, B, A give three headers, with A appearing
		// twice.
		for (final GroupActivity ga : groupActivities)
		{
			if (!lastName.equals(ga.getAdminGroupName()) ) {
				if (!first) {
					label = new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_IN);
			 		label.setLayoutData(gdSeparator);
			 		
				}
				
				// Section header of seven cells: the admin group name, then a select-all button
				// with alarm and limit icons for each of the two column groups.
				label = new Label(content, SWT.BEGINNING);
				label.setLayoutData(gdLabel);
				label.setText(ga.getAdminGroupName());
				
				button = new Button(content, SWT.NONE);
				button.setImage(canImage);
				button.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseDown(MouseEvent e) {
						// ga is the section's first activity; selectAll uses its activity group to
						// find the rows to toggle.
						selectAll(ga, false);
					}

					
				});
				label = new Label(content, SWT.NONE);
				label.setImage(alarmImage);
				label.setLayoutData(gdField);

				label = new Label(content, SWT.NONE);
				label.setImage(limitImage);
				label.setLayoutData(gdField);

				button = new Button(content, SWT.NONE);
				button.setImage(canImage);
				button.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseDown(MouseEvent e) {
						selectAll(ga, true);
					}

					
				});

				label = new Label(content, SWT.NONE);
				label.setImage(alarmImage);
				label.setLayoutData(gdField);

				label = new Label(content, SWT.NONE);
				label.setImage(limitImage);
				label.setLayoutData(gdField);
				
				first=false;
				lastName = ga.getAdminGroupName();
			}
			// Each activity row adds exactly seven cells, so the grid stays aligned under the
			// header.
			groupActivityEditors.add(createCheckbox(content, ga));
			
		}

		
		scrolled.setContent(content);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

		// The minimum size is taken once, after every row exists, so scrollbars appear only when
		// the dialog is smaller than the full grid.
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		return dialogArea;
	}

	// Selects every checkbox of the section if any of them is unchecked, otherwise clears them all
	private void selectAll(GroupActivity ga, boolean owner ) {
		// Rows are picked by an activity group equal to that of the section's first activity, not
		// by admin group name. In owner mode, rows with no owner checkbox are skipped. The state
		// is read through getGroupActivity, so it reflects what is on screen now. Example: with
		// three checkboxes of which two are ticked, select becomes true and all three get ticked;
		// with all three ticked, all three are cleared.
		List<GroupActivityEditor> editors = new ArrayList<UserGroupAclDialog.GroupActivityEditor>();
		
		boolean select=false;
		
		for (GroupActivityEditor gae: groupActivityEditors)
		{
			if (owner) {
				if (ga.getActivity().getGroup().equals(gae.getGroupActivity().getActivity().getGroup())
						&& gae.getAllowOwner()!=null) {
					editors.add(gae);
					if (!gae.getGroupActivity().isOwnerAllow()) {
						select=true;
					}
				}
			} else
			{
				if (ga.getActivity().getGroup().equals(gae.getGroupActivity().getActivity().getGroup())
						&& gae.getAllow()!=null) {
					editors.add(gae);
					if (!gae.getGroupActivity().isAllow()) {
						select=true;
					}
				}
			}
		}

		// Button.setSelection sends no selection event, so MySelectionListener does not run here
		// and the number fields are enabled or disabled by hand to match.
		for (GroupActivityEditor gae: editors)
		{
			if (owner && gae.getAllowOwner()!=null)
			{
				gae.getAllowOwner().setSelection(select);
				if (gae.getAlarmOwner()!=null) { gae.getAlarmOwner().setEnabled(select); }
				if (gae.getLimitOwner()!=null) { gae.getLimitOwner().setEnabled(select); }
			} else if (!owner && gae.getAllow()!=null)
			{
				gae.getAllow().setSelection(select);
				if (gae.getAlarm()!=null) { gae.getAlarm().setEnabled(select); }
				if (gae.getLimit()!=null) { gae.getLimit().setEnabled(select); }
			}
		}
		
	}

	/**
	 * Adds one seven-cell row and returns its editor. For example, a limit activity without the
	 * owner flag gives name, checkbox, alarm, limit and three empty labels.
	 */
	private GroupActivityEditor createCheckbox(Composite content, GroupActivity ga)
	{
		Activity a = ga.getActivity();
 		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
 		gd.minimumWidth=350;
 		
 		Button cba = null, cbo = null;
 		Text tba = null, otba = null;
 		Text tbl = null, otbl = null;
 		
		Label name = new Label(content, SWT.NONE);
		name.setText(a.getName());

 		cba = new Button(content, SWT.CHECK);
 		cba.setSelection(ga.isAllow());
 		// Only limit activities get alarm and limit fields; otherwise two empty labels keep the
 		// column count.
 		if (a.isLimit()) {
	 		tba = new Text(content, SWT.BORDER | SWT.RIGHT);
			tba.addKeyListener(new NumberOnlyHandler());
			tba.setText(ga.getAlarm()+"");
			tba.setLayoutData(gdText);

			tbl = new Text(content, SWT.BORDER | SWT.RIGHT);
			tbl.addKeyListener(new NumberOnlyHandler());
			tbl.setText(ga.getLimit()+"");
			tbl.setLayoutData(gdText);
			// The fields start enabled only if the checkbox is ticked, matching what
			// MySelectionListener does on later clicks.
			tba.setEnabled(cba.getSelection());
			tbl.setEnabled(cba.getSelection());
 		} else {
 			new Label(content, SWT.NONE);
 			new Label(content, SWT.NONE);
 		}
 		
 		if (a.isOwner()) {
	 		cbo = new Button(content, SWT.CHECK);
	 		cbo.setSelection(ga.isOwnerAllow());
	 		if (a.isLimit()) {
		 		otba = new Text(content, SWT.BORDER | SWT.RIGHT);
				otba.addKeyListener(new NumberOnlyHandler());
		 		otba.setText(ga.getOwnerAlarm()+"");
		 		otba.setLayoutData(gdText);

		 		otbl = new Text(content, SWT.BORDER | SWT.RIGHT);
		 		otbl.addKeyListener(new NumberOnlyHandler());
		 		otbl.setText(ga.getOwnerLimit()+"");
		 		otbl.setLayoutData(gdText);
		 		otba.setEnabled(cbo.getSelection());
		 		otbl.setEnabled(cbo.getSelection());
	 		} else {
	 			new Label(content, SWT.NONE);
	 			new Label(content, SWT.NONE);
	 		}
 		
 		} else {
 			// An activity without the owner flag has no owner checkbox, so three empty labels fill
 			// the owner columns and cbo stays null.
 			new Label(content, SWT.NONE);
 			
 			new Label(content, SWT.NONE);
 			new Label(content, SWT.NONE);
 		}

 		if (cbo != null) {
	 		cbo.addSelectionListener(new MySelectionListener(otba, otbl));
 		}
 		// tba and tbl may be null here for an activity without limits; MySelectionListener checks
 		// for that.
 		cba.addSelectionListener(new MySelectionListener(tba, tbl));
 		
 		return new GroupActivityEditor(ga, cba, tba, tbl, cbo, otba, otbl);		
		
	}
	
	
	
	@Override
	protected void okPressed() {
		
		// Every row is read before any is sent, so a field without a whole number leaves the dialog
		// open with nothing saved. Only PlatformException is caught, so after a failed save the
		// remaining rows are still sent; the error is then shown and the dialog stays open.
		List<GroupActivity> read = new ArrayList<GroupActivity>();
		try {
			for (GroupActivityEditor gae : groupActivityEditors)
			{
				read.add(gae.getGroupActivity());
			}
		} catch (NumberFormatException e) {
			setMessage("Podaj liczbę całkowitą w polach alarmu i limitu!", IMessageProvider.INFORMATION);
			return;
		}
		String error = null;
		// error keeps only the last failure's message; a failing row does not stop the later rows
		// from being sent.
		for (GroupActivity groupActivity : read)
		{
			try {
				Platform5000UI.getDefault().getAgencyAdminManager().putGroupActivity(groupActivity);
			} catch (PlatformException e) {
				e.printStackTrace();
				error = e.getMessage();
			}
		}
		if (error != null) {
			MessageDialog.openError(getShell(), "Błąd", "Nie udało się zapisać uprawnień grupy: " + error);
			return;
		}
		
		super.okPressed();
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}


	
	/**
	 * Keeps up to two text fields enabled exactly while the clicked checkbox is ticked; either
	 * field may be null.
	 */
	class MySelectionListener implements SelectionListener {

		private Text tb1 = null, tb2=null;
		
		public MySelectionListener(Text tb1, Text tb2) {
			super();
			this.tb1 = tb1;
			this.tb2 = tb2;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
			
		}

		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e) {
			if (e.getSource() instanceof Button)
			{
				if (tb1!=null)
				tb1.setEnabled(((Button)e.getSource()).getSelection());
				if (tb2!=null)
					tb2.setEnabled(((Button)e.getSource()).getSelection());
			}
		}
		
	}
	
	/**
	 * Holds one row's widgets; allow is always set, while each of the other widgets is null when
	 * its row has no such field.
	 */
	class GroupActivityEditor
	{
		private GroupActivity activity = null;
		private Button allow = null;
		private Text alarm = null;
		private Text limit = null;
		private Button allowOwner = null;
		private Text alarmOwner = null;
		private Text limitOwner = null;

		
		
		public GroupActivityEditor(GroupActivity activity, Button allow, Text alarm, Text limit, Button allowOwner, Text alarmOwner, Text limitOwner) {
			super();
			this.activity = activity;
			this.allow = allow;
			this.alarm = alarm;
			this.limit = limit;
			this.allowOwner = allowOwner;
			this.alarmOwner = alarmOwner;
			this.limitOwner = limitOwner;
		}
		
		/**
		 * Builds a fresh GroupActivity with the same activity and group rather than changing the
		 * stored one. Numbers are read only for limit activities, and owner values only for owner
		 * activities, so null widgets are never touched. Disabled fields are still read and saved.
		 */
		public GroupActivity getGroupActivity()
		{
			GroupActivity na = new GroupActivity(activity.getActivity(), activity.getGroup());
			na.setAllow(allow.getSelection());
			if (na.getActivity().isLimit()) 
			{
				// Integer.parseInt turns "12" into 12 but throws NumberFormatException on empty
				// text, other characters or a value beyond int range; okPressed catches it.
				na.setAlarm(Integer.parseInt(alarm.getText()));
				na.setLimit(Integer.parseInt(limit.getText()));
			}

			if (na.getActivity().isOwner()) 
			{
				na.setOwnerAllow(allowOwner.getSelection());
				if (na.getActivity().isLimit()) 
				{
					na.setOwnerAlarm(Integer.parseInt(alarmOwner.getText()));
					na.setOwnerLimit(Integer.parseInt(limitOwner.getText()));
				}
			}
			return na;
		}

		public Button getAllow() {
			return allow;
		}

		public Button getAllowOwner() {
			return allowOwner;
		}

		public Text getAlarm() {
			return alarm;
		}

		public Text getLimit() {
			return limit;
		}

		public Text getAlarmOwner() {
			return alarmOwner;
		}

		public Text getLimitOwner() {
			return limitOwner;
		}
		
		
		
	}
}
