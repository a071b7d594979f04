/*
 * Builds a search form for events with a date range, a multi-select agent list, an optional
 * multi-select department list and an event-type combo, and turns the user's choices into a Filter
 * plus a separate department list. A caller may call setFilter and setFilterDepartments before the
 * dialog opens, because createDialogArea ends with updateDialog, which copies those values into
 * the widgets. On OK the fields are validated, a new Filter replaces the old one and the
 * department list is rebuilt, so after closing the caller reads the result through getFilter and
 * getFilterDepartments. The two date fields keep each other in order through verify listeners.
 */
package com.seldafen.platform3000.crm.core.dialogs;

import com.seldafen.platform3000.model.AgencyDepartment;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.Filter;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EventSearchDialog  extends TitleAreaDialog {

    /**
     * Entry at index 0 of the agent list; when it is selected, okPressed adds no owners criterion,
     * even if other agents are selected too.
     */
    private static final String ALL_AGENTS = "Wszyscy agenci";
    /**
     * Entry at index 0 of the department list, with the same meaning for departments.
     */
    private static final String ALL_DEPARTMENTS = "Wszystkie filie";
    
    /**
     * Filter shown when the form opens and, after OK, the one built from the form; null until set.
     */
    private Filter filter;

    private DateChooserCombo fDateFrom, fDateTo;
    /**
     * Agents that passed the disabled-agent rule; okPressed maps selected list titles back to
     * these objects by toString.
     */
    private List<Agent> allAgentList = new ArrayList<Agent>();
    private org.eclipse.swt.widgets.List fAgentList;
    private Combo fEventType;
    /**
     * Departments chosen on OK, kept outside the Filter; null when none were chosen or the all
     * entry was selected.
     */
    private List<AgencyDepartment> filterDepartments = null;
    /**
     * Every department from the agency data, sorted in place while the form is built and used to
     * map list names back to objects.
     */
    private List<AgencyDepartment> allDepartments = null;
    /**
     * Stays null when the agency has no departments, and each later use checks for that.
     */
    private org.eclipse.swt.widgets.List fDepartments;
    
    public EventSearchDialog(Shell parentShell) {
        super(parentShell);
    }
    
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Wyszukaj zdarzenia");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // gdLabel is one GridData object shared by every label in the form, so later changes to it
        // apply to all of them.
        GridData gdLabel = new GridData(GridData.FILL_HORIZONTAL);
        gdLabel.widthHint = 60;
        // gdData is shared by both date fields.
        GridData gdData = new GridData(SWT.BEGINNING);
        gdData.widthHint = 90;
        gdData.heightHint = 24;
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		Composite client = new Composite(dialogArea, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		client.setLayout(new GridLayout(2, false));

		Label lDateFrom = new Label(client, SWT.WRAP);
		lDateFrom.setText("Od:");
		lDateFrom.setLayoutData(gdLabel);

		Composite dateTimeClient = new Composite(client, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		// Removes all margins and spacing of the inner composite, so the date field sits directly
		// in its grid cell.
		layout.marginHeight = layout.marginWidth = layout.verticalSpacing = layout.marginRight = layout.marginLeft = layout.marginBottom = layout.marginTop = 0;
		dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTimeClient.setLayout(layout);

		fDateFrom = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		fDateFrom.setLayoutData(gdData);
		// Each edit of the start date runs checkEndDate, which can move the end date.
		fDateFrom.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                checkEndDate();                
            }
		});
		
		Label lDateTo = new Label(client, SWT.WRAP);
		lDateTo.setText("Do:");
		lDateTo.setLayoutData(gdLabel);

		dateTimeClient = new Composite(client, SWT.NONE);
		layout = new GridLayout(2, false);
		layout.marginHeight = layout.marginWidth = layout.verticalSpacing = layout.marginRight = layout.marginLeft = layout.marginBottom = layout.marginTop = 0;
		dateTimeClient.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dateTimeClient.setLayout(layout);
		
		fDateTo = new DateChooserCombo(dateTimeClient, SWT.BORDER);
		fDateTo.setLayoutData(gdData);
        // Each edit of the end date runs checkStartDate, which can move the start date.
        fDateTo.addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent e) {
                checkStartDate();
            }
        });

		Label lPriority = new Label(client, SWT.WRAP);
		lPriority.setText("Agent:");
		lPriority.setLayoutData(gdLabel);
		List<Agent> agents = Platform5000UI.getDefault().getAgentList();
		allAgentList = new ArrayList<Agent>();
		for(Agent agent:agents) {
		    // Enabled agents are always listed; disabled ones only when the user preference for
		    // showing them is true.
		    if(agent.isEnabled() || (!agent.isEnabled() && Platform5000UI.getDefault().getUserPreferenceStore().getBoolean("com.seldafen.rcp.show_disabled_agents"))) {
		        allAgentList.add(agent);
		    }
		}
		fAgentList = new org.eclipse.swt.widgets.List(client, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		fAgentList.setLayoutData(GridDataFactory.fillDefaults().hint(SWT.DEFAULT, 100).grab(true, false).create());
		// The all entry stays first and the sorted titles follow, so list indices do not match
		// positions in allAgentList.
		fAgentList.add(ALL_AGENTS);
		String[] agentTitle = new String[allAgentList.size()];
		for(int i=0,count=allAgentList.size();i<count;i++) {
		    agentTitle[i] = allAgentList.get(i).toString();
		}
		Arrays.sort(agentTitle, String.CASE_INSENSITIVE_ORDER);
		for(int i=0,count=agentTitle.length;i<count;i++) {
		    fAgentList.add(agentTitle[i]);	    
		}

		allDepartments = Platform5000UI.getDefault().getAgencyData().getDepartments();
		// The department label and list are built only when at least one department exists.
		if(allDepartments != null && allDepartments.size() > 0) {
		    Label lDepartments = new Label(client, SWT.WRAP);
		    lDepartments.setText("Filia:");
		    // This changes the shared gdLabel, so every label using it gets top alignment,
		    // including those created earlier.
		    gdLabel.verticalAlignment = SWT.BEGINNING;
		    lDepartments.setLayoutData(gdLabel);
		    fDepartments = new org.eclipse.swt.widgets.List(client, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL);
		    fDepartments.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		    fDepartments.add(ALL_DEPARTMENTS);
		    // Sorts allDepartments in place with the departments' own compareTo, so the widget
		    // order after the all entry follows this list.
		    Collections.sort(allDepartments, new Comparator<AgencyDepartment>() {
                public int compare(AgencyDepartment o1, AgencyDepartment o2) {
                    return o1.compareTo(o2);
                }
		    });
		    for (AgencyDepartment ad : allDepartments) {
		        fDepartments.add(ad.getName());
            }
		}

        Label lEvent = new Label(client, SWT.WRAP);
        lEvent.setText("Typ:");
        lEvent.setLayoutData(gdLabel);
        fEventType = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY);
        // One extra slot at the end holds an empty item that lets the user clear the type;
        // okPressed sets a type criterion only when the text equals a type's name.
        String[] items = new String[CrmEventTypeList.ALL.length+1];
        for(int i=0,count=CrmEventTypeList.ALL.length;i<count;i++) {
            items[i] = CrmEventTypeList.ALL[i].getName();
        }
        items[CrmEventTypeList.ALL.length] = "";
        fEventType.setItems(items);

        client.layout(true);
        // Must run after every widget exists, since it writes into them.
        updateDialog();
		return client;
	}
    
    @Override
    public void create() {
        super.create();
        setTitle("Wyszukaj");
        setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
        // Packs the shell after the title area is set, so the window fits the form.
        getShell().pack(true);
    }
    
    private void updateDialog() {
        // With no filter, or one without criteria, the widgets keep their defaults.
        if(getFilter() == null || getFilter().getCriteria().size() == 0) return;
        Criteria criteria = null;
        // Clears the type combo first, so a filter without a type shows the empty entry.
        fEventType.setText("");        
        criteria = getFilter().getCriteria("date");
        // Dates are copied only when both ends of the range are present.
        if(criteria != null && criteria.getRangeFrom() != null && criteria.getRangeTo() != null) {
            fDateFrom.setValue((Date)criteria.getRangeFrom());
            fDateTo.setValue((Date)criteria.getRangeTo());
        }
        Agent agent; 
        // Selects the all entry first; an owners criterion below replaces that selection, since
        // setSelection clears the previous one.
        fAgentList.setSelection(0);
        criteria = getFilter().getCriteria("owners");
        if(criteria != null && criteria.getValue() != null) {
            agent = (Agent)criteria.getValue();
            // Items are matched by text, so an agent whose toString equals no list entry selects
            // nothing.
            fAgentList.setSelection(new String[]{agent.toString()});
        } 
        // Covers the list form written by okPressed through Criteria.in; each owner is matched by
        // its toString.
        if(criteria != null && criteria.getItems() != null) {
            Comparable[] owners = criteria.getItems();
            String[] agentListTitle = new String[owners.length];
            for(int i=0,count=owners.length;i<count;i++) {
                agentListTitle[i] = owners[i].toString();
            }
            fAgentList.setSelection(agentListTitle);
        }
        criteria = getFilter().getCriteria("type");
        if(criteria != null && criteria.getValue() != null) {
            fEventType.setText(((CrmEventType)criteria.getValue()).getName());
        }
        // The department selection comes from filterDepartments, not from the Filter, matched by
        // name against the list items.
        if(fDepartments != null) {
            fDepartments.setSelection(0);
            if(getFilterDepartments() != null && getFilterDepartments().size() > 0) {
                String[] selection = new String[getFilterDepartments().size()];
                for(int i=0; i< getFilterDepartments().size(); i++) {
                    selection[i] = getFilterDepartments().get(i).getName();
                }
                fDepartments.setSelection(selection);
            }
        }
    }
    
    @Override
    protected void okPressed() {
        // Each failed check returns before super.okPressed, so the dialog stays open and the
        // previous filter is kept.
        Filter f = new Filter();
        if(fDateFrom.getValue() == null) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak daty", "Podaj datę w polu \"Od\"!"); //$NON-NLS-1$
            fDateFrom.setFocus();
            return;
        }
        if(fDateTo.getValue() == null) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Brak daty", "Podaj datę w polu \"Do\"!"); //$NON-NLS-1$
            fDateTo.setFocus();
            return;
        }
        // Equal dates pass; only a start later than the end is rejected.
        if(fDateFrom.getValue().after(fDateTo.getValue())) {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), "Zła data", "Data początkowa musi być wcześniejsza od daty końcowej!"); //$NON-NLS-1$
            fDateFrom.setFocus();
            return;
        }
        f.set(Criteria.between("date", fDateFrom.getValue(), fDateTo.getValue()));
        
        // The first type whose name equals the combo text sets the type criterion.
        if(fEventType.getText() != null) {
            String selection = fEventType.getText();
            for(int i=0,count=CrmEventTypeList.ALL.length;i<count;i++) {
                if(CrmEventTypeList.ALL[i].getName().equals(selection)) {
                    f.set(Criteria.eq("type", CrmEventTypeList.ALL[i]));
                    break;
                }
            }
        }
        // Skips owners when nothing is selected (-1) or the all entry is selected; getSelection
        // returns items in list order, so the all entry would be first.
        if(fAgentList.getSelectionIndex() > 0) {
            List<Agent> selectedAgents = new ArrayList<Agent>();
            String[] selection = fAgentList.getSelection();
            if(selection[0] != null && !ALL_AGENTS.equals(selection[0])) {
                // Titles are mapped back by toString; if two agents share a title, both are added.
                for(int i=0,selectionCount=selection.length;i<selectionCount;i++) {
                    for (Agent agent : allAgentList) {
                        if(selection[i]!= null && selection[i].equals(agent.toString())) {
                            selectedAgents.add(agent);
                        }    
                    }
                }
                f.set(Criteria.in("owners",selectedAgents.toArray(new Agent[selectedAgents.size()])));
            }
        } 
        // The new filter replaces the old one, so criteria that this form does not set are
        // dropped.
        setFilter(f);
        // Reset first, so choosing the all entry or nothing leaves the department result null.
        setFilterDepartments(null);
        if(fDepartments != null && fDepartments.getSelectionIndex() > 0) {
            List<AgencyDepartment> selectedDepartments = new ArrayList<AgencyDepartment>();
            String[] selection = fDepartments.getSelection();
            if(selection[0] != null && !ALL_DEPARTMENTS.equals(selection[0])) {
                for (String s : selection) {
                    for (AgencyDepartment ad : allDepartments) {
                        // The first department with the name is taken, and contains keeps each
                        // department once.
                        if(ad.getName().equals(s) && !selectedDepartments.contains(ad)) {
                            selectedDepartments.add(ad);
                            break;
                        }
                    }
                }
                setFilterDepartments(selectedDepartments);
            }
        }
        super.okPressed();
    }
    
    /**
     * Called on start-date edits: if the start is later than the end, the end is set to the start;
     * for example a start on day 12 and an end on day 10 give an end of day 12. Does nothing while
     * either field is empty.
     */
    private void checkEndDate() {
        if(fDateFrom.getValue() == null || fDateTo.getValue() == null) return;
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(fDateFrom.getValue());
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(fDateTo.getValue());
        if(startDate.getTime().after(endDate.getTime())) {
            fDateTo.setValue(startDate.getTime());
        }
    }
    
    /**
     * Mirror of checkEndDate for end-date edits: an end earlier than the start pulls the start
     * back to the end; nothing happens while either field is empty.
     */
    private void checkStartDate() {
        if(fDateFrom.getValue() == null || fDateTo.getValue() == null) return;
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(fDateFrom.getValue());
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(fDateTo.getValue());
        if(endDate.getTime().before(startDate.getTime())) {
            fDateFrom.setValue(endDate.getTime());
        }
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Departments are returned separately because okPressed never puts them into the Filter.
     */
    public List<AgencyDepartment> getFilterDepartments() {
        return filterDepartments;
    }

    public void setFilterDepartments(List<AgencyDepartment> filterDepartments) {
        this.filterDepartments = filterDepartments;
    }

}
