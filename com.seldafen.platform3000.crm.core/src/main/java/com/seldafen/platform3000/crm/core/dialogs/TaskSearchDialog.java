/*
 * Builds a modal task search dialog whose widgets are seeded from a previously set Filter and
 * department list, and on OK turns the widget state back into a new Filter plus an optional
 * department list. Callers set the filter and departments before the dialog area is created,
 * because createDialogArea calls updateDialog, which reads them; after OK they read getFilter and
 * getFilterDepartments. The two date pickers keep each other ordered through verify listeners.
 * Agents and departments are matched between widgets and model lists only by display string,
 * toString for agents and getName for departments.
 */
package com.seldafen.platform3000.crm.core.dialogs;

import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for searching tasks. The dialog allows you to
 * filter the task data.
 */
public class TaskSearchDialog extends TitleAreaDialog {

	/**
	 * the filter information
	 */
	private Filter filter;
	/**
	 * Filter field for the start date
	 */
	private DateChooserCombo fDateFrom;
	/**
	 * Filter field for the end date
	 */
	private DateChooserCombo fDateTo;
	/**
	 * Edit box to filter by title
	 */
	private Text fTitle;
	/**
	 * List of all agents shown in the dialog
	 */
	private java.util.List<Agent> allAgentList = new ArrayList<Agent>();
	/**
	 * List widget of agents used to filter by agent
	 */
	private org.eclipse.swt.widgets.List fAgentList;
	
	/**
	 * Departments selected in the filter
	 */
	private java.util.List<AgencyDepartment> filterDepartments = null;
	
	/**
	 * List of all departments in the company
	 */
	private java.util.List<AgencyDepartment> allDepartments = null; 
	
	/**
	 * List widget of departments
	 */
	private org.eclipse.swt.widgets.List fDepartments;
	
	/**
	 * Sentinel first entry of each list widget; when it leads the selection, no agent or
	 * department restriction is produced in okPressed.
	 */
	private static final String ALL_AGENTS = "Wszyscy agenci";
	private static final String ALL_DEPARTMENTS = "Wszystkie filie";

	public TaskSearchDialog(Shell parentShell) {
		super(parentShell);

	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Wyszukaj zadania");
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
		gdLabel.widthHint = 60;
		GridData gdData = new GridData(GridData.BEGINNING);
		gdData.widthHint = 90;
		gdData.heightHint = 24;

		Composite dialogArea = (Composite) super.createDialogArea(parent);
		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));

		// set beginning date of filter
		Label lDateFrom = new Label(client, SWT.WRAP);
		lDateFrom.setText("Od:");
		lDateFrom.setLayoutData(gdLabel);

		// Zero-margin two-column composite holding the date combo, so the combo lines up with the
		// other widgets in the right-hand column.
		Composite dateTimeClient = new Composite(client, SWT.NONE);
		GridLayout l = new GridLayout(2, false);
		l.marginHeight = 0;
		l.marginWidth = 0;
		l.verticalSpacing = 0;
		l.marginRight = 0;
		l.marginLeft = 0;
		l.marginBottom = 0;
		l.marginTop = 0;
		dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTimeClient.setLayout(l);

		fDateFrom = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		fDateFrom.setLayoutData(gdData);
		// Editing the start date pushes the end date forward when the start passes it.
		fDateFrom.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				checkEndDate();
			}
		});

		// set ending date of filter
		Label lDateTo = new Label(client, SWT.WRAP);
		lDateTo.setText("Do:");
		lDateTo.setLayoutData(gdLabel);

		dateTimeClient = new Composite(client, SWT.NONE);
		l = new GridLayout(2, false);
		l.marginHeight = 0;
		l.marginWidth = 0;
		l.verticalSpacing = 0;
		l.marginRight = 0;
		l.marginLeft = 0;
		l.marginBottom = 0;
		l.marginTop = 0;
		dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTimeClient.setLayout(l);

		fDateTo = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		fDateTo.setLayoutData(gdData);
		// Editing the end date pulls the start date back when the end falls before it.
		fDateTo.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				checkStartDate();
			}
		});

		// part of controlling the title
		Label lTitle = new Label(client, SWT.WRAP);
		lTitle.setText("Tytuł:");
		lTitle.setLayoutData(gdLabel);
		fTitle = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		fTitle.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// part of the handling list of agents
		Label lAgent = new Label(client, SWT.WRAP);
		lAgent.setText("Agent:");
		lAgent.setLayoutData(gdLabel);
		
		java.util.List<Agent> agents = Platform5000UI.getDefault().getAgentList();
		// disabled agents are shown only when the user preference allows it
		allAgentList = new ArrayList<Agent>();
		// The condition amounts to "enabled, or the show-disabled preference is true"; the
		// preference is read again for each disabled agent.
		for(Agent a : agents) {
			if(a.isEnabled() || (!a.isEnabled() && Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.show_disabled_agents"))) {
				allAgentList.add(a);
			}
		}
		
		fAgentList = new org.eclipse.swt.widgets.List(client, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		fAgentList.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).create());
		fAgentList.add(ALL_AGENTS);
		
		// Names are sorted case-insensitively and added after the sentinel, so widget index i+1
		// does not correspond to allAgentList index i; okPressed therefore maps selections back by
		// comparing strings, not indexes.
		String[] agentTitle = new String[allAgentList.size()];
		for(int i = 0, j = allAgentList.size(); i < j; i++ ) {
			agentTitle[i] = allAgentList.get(i).toString();
		}
		//sort tab agentTitle
		Arrays.sort(agentTitle, String.CASE_INSENSITIVE_ORDER);
		
		for(int i = 0, j = agentTitle.length; i < j; i++) {
			fAgentList.add(agentTitle[i]);
		}
		//part of the handling list of departments
		allDepartments = Platform5000UI.getDefault().getAgencyData().getDepartments();
		// The department widget exists only when at least one department is returned; otherwise
		// fDepartments stays null, which updateDialog and okPressed both check.
		if(allDepartments != null && allDepartments.size() > 0) {
			Label lDepartments = new Label(client, SWT.WRAP);
			lDepartments.setText("Filia:");
			gdLabel.verticalAlignment = SWT.BEGINNING;
			lDepartments.setLayoutData(gdLabel);
			fDepartments = new org.eclipse.swt.widgets.List(client, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
			fDepartments.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			fDepartments.add(ALL_DEPARTMENTS);
			
			// Sorts the returned department list itself by the departments' natural order, so
			// allDepartments and the widget share the same order.
			Collections.sort(allDepartments, new Comparator<AgencyDepartment>() {
			    @Override
			    public int compare(final AgencyDepartment object1, final AgencyDepartment object2) {
			        return object1.compareTo(object2);
			    }
			});
			
			for(AgencyDepartment ad : allDepartments) {
				fDepartments.add(ad.getName());
			}
		}
		
		client.layout(true);
		//update the look of filter
		updateDialog();

		return client;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Wyszukaj");
		setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
		getShell().pack(true);
	}

	/**
	 * aktualizacja zawartosci dialogu zgodnie z ustawionym filtrem
	 */
	private void updateDialog() {
		// With no filter or an empty criteria list the widgets stay blank; the sentinel is not
		// selected and the department selection below is skipped too.
		if (getFilter() == null || getFilter().getCriteria().size() == 0)
			return;

		Criteria c = null;
		c = getFilter().getCriteria("taskDate");
		// The date range is copied only when both ends are present; a half-open range leaves both
		// pickers unset.
		if (c != null && c.getRangeFrom() != null && c.getRangeTo() != null) {
			fDateFrom.setValue((Date) c.getRangeFrom());
			fDateTo.setValue((Date) c.getRangeTo());
		}
		c = getFilter().getCriteria("title");
		if (c != null && c.getValue() != null)
			fTitle.setText(c.getValue().toString());

		//updated filtering List agents
		fAgentList.setSelection(0); //first element
		
		// The sentinel selected just before is replaced when the criterion has either a single
		// Agent value or an item array; setSelection(String[]) clears the previous selection and
		// ignores strings not present in the widget.
		c = getFilter().getCriteria("agents");
		if(c != null && c.getValue() != null) {
			Agent a = (Agent)c.getValue();
			fAgentList.setSelection(new String[] {a.toString()});
		} else if(c != null && c.getItems() != null) {
			Comparable[] agents = c.getItems();
			String[] agentListTitle = new String[agents.length];
			for(int i = 0, j = agents.length; i < j; i++) {
				agentListTitle[i] = agents[i].toString();
			}
			fAgentList.setSelection(agentListTitle);
		}
		
		//updated list of filter departments
		if(fDepartments != null) {
			fDepartments.setSelection(0);
			// Department names are pushed into the widget by getName, replacing the sentinel
			// selection made just before.
			if (getFilterDepartments() != null && getFilterDepartments().size() > 0) {
				String[] selection = new String[getFilterDepartments().size()];
				for (int i = 0; i < getFilterDepartments().size(); i++)
					selection[i] = getFilterDepartments().get(i).getName();
				fDepartments.setSelection(selection);
			}
		}
	}

	@Override
	protected void okPressed() {
		// change filter parameters
		Filter f = new Filter();

		// Validation runs in order: start required, end required, start not after end. On failure
		// the dialog stays open and the filter is untouched. Because after is strict, equal dates
		// such as 5 to 5 pass.
		if (fDateFrom.getValue() == null) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak daty", "Podaj datę rozpoczęcia zadania!");
			fDateFrom.setFocus();
			return;
		}
		if (fDateTo.getValue() == null) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak daty", "Podaj datę zakończenia zadania!");
			fDateTo.setFocus();
			return;
		}
		if (fDateFrom.getValue().after(fDateTo.getValue())) {
			MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zła data", "Data rozpoczęcia musi być wcześniejsza od daty zakończenia!");
			fDateFrom.setFocus();
			return;
		}

		// The taskDate range criterion is always part of the resulting filter.
		f.set(Criteria.between("taskDate", fDateFrom.getValue(), fDateTo.getValue()));

		if (fAgentList.getSelectionIndex() > 0) {
			java.util.List<Agent> selectedAgents = new ArrayList<Agent>();
			String[] selection = fAgentList.getSelection();
			// Only the first selected entry is compared with the sentinel, so selecting the
			// sentinel together with agents yields no agent criterion.
			if(selection[0] != null && !ALL_AGENTS.equals(selection[0])) {
				for(int i = 0, j = selection.length; i < j; i++) {
					for(Agent a : allAgentList) {
						// Each selected string is compared against every agent, so two agents
						// sharing the same toString are both added.
						if(selection[i] != null && selection[i].equals(a.toString())) {
							selectedAgents.add(a);
						}
					}
				}
				f.set(Criteria.in("agents", selectedAgents.toArray(new Agent[selectedAgents.size()])));
			}
		}

		// Empty title text adds no criterion; otherwise a like criterion on the raw text is set.
		if (fTitle.getText() != null && !"".equals(fTitle.getText())) {
			f.set(Criteria.like("title", fTitle.getText()));
		}

		setFilter(f);
		// Reset before recomputing, so after OK a null department list means no department
		// restriction.
		setFilterDepartments(null);
		
		if(fDepartments != null && fDepartments.getSelectionIndex() > 0) {
			java.util.List<AgencyDepartment> selectedDepartments = new ArrayList<AgencyDepartment>();
			String[] selection = fDepartments.getSelection();
			if(selection[0] != null && !ALL_DEPARTMENTS.equals(selection[0])) {
				for(String s : selection) {
					for(AgencyDepartment ad : allDepartments) {
						// The break takes the first department with a matching name, so
						// departments sharing a name resolve to the first in sorted order;
						// contains guards against adding it twice.
						if(ad.getName().equals(s) && !selectedDepartments.contains(ad)) {
							selectedDepartments.add(ad);
							break;
						}
					}
				}
				setFilterDepartments(selectedDepartments);
			}
		}
		
		// Closes the dialog with OK only after the filter and departments have been stored.
		super.okPressed();
	}

	/**
	 * Keeps the end date at or after the start date: with start on the 10th and end on the 5th,
	 * the end is set to the 10th. Does nothing while either picker is empty.
	 */
	private void checkEndDate() {
		if(fDateFrom.getValue() == null || fDateTo.getValue() == null)
			return;
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(fDateFrom.getValue());
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(fDateTo.getValue());		
		
		if(startDate.getTime().after(endDate.getTime())) {
			fDateTo.setValue(startDate.getTime());
		}
	}
	
	/**
	 * Mirror of checkEndDate: with end on the 5th and start on the 10th, the start is set to the
	 * 5th.
	 */
	private void checkStartDate() {
		if(fDateFrom.getValue() == null || fDateTo.getValue() == null)
			return;
		
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(fDateFrom.getValue());
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(fDateTo.getValue());
		
		if(endDate.getTime().before(startDate.getTime())) {
			fDateFrom.setValue(endDate.getTime());
		}
	}
	
	/**
	 * Holds the input filter before opening and the newly built filter after OK; cancel leaves it
	 * as it was.
	 */
	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * After OK, null means no department restriction; otherwise holds the departments whose names
	 * were selected.
	 */
	public java.util.List<AgencyDepartment> getFilterDepartments() {
		return filterDepartments;
	}

	public void setFilterDepartments(java.util.List<AgencyDepartment> filterDepartments) {
		this.filterDepartments = filterDepartments;
	}
}
