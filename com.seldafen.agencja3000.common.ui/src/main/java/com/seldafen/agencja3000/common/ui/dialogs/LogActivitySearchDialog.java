/*
 * Collects log-activity filter criteria (agent, activity, date range and free-text search) and
 * applies them to the log activity list view open in the active workbench page. The constructor
 * looks that view up once. createDialogArea builds a two-column label/control grid and pre-fills
 * it from the view's current filter, and okPressed copies the chosen values back into the view and
 * refreshes it. Agents and activities are matched between widgets and model objects only by
 * display text, so getAgentName and the combo contents must stay in step.
 */
package com.seldafen.agencja3000.common.ui.dialogs;

import com.seldafen.agencja3000.common.ui.views.LogActivityListView;
import com.seldafen.platform3000.model.Activity;
import com.seldafen.platform3000.model.ActivityList;
import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;

import java.util.Date;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class  LogActivitySearchDialog extends TitleAreaDialog {

	private Composite client;
	private Combo fAgents;
	private Combo fActivity;
	private DateChooserCombo fDateFrom;
	private DateChooserCombo fDateTo;
	private Text fSearch;
	/**
	 * Null when the list view is not open in the active page; the dialog then neither pre-fills
	 * nor applies anything.
	 */
	private LogActivityListView logActivityListView;
	private List<Agent> agents;


	public LogActivitySearchDialog(Shell parentShell, List<Agent> agents) {
		super(parentShell);
		setShellStyle(getShellStyle());
		this.agents=agents;
		// Looked up here, before createDialogArea runs, so the pre-fill can read the view's
		// current filter.
		logActivityListView = getLogActivityListView();
	}

	@Override
	protected Control createDialogArea(Composite parent) {  
		Composite body = (Composite) super.createDialogArea(parent);
		client = new Composite(body, SWT.NONE);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		client.setLayout(new GridLayout(2, false));
		Label label;
		GridData gd;
		
		 label = new Label(client,SWT.NONE);
		 label.setText("Agent: ");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fAgents = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY);
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fAgents.setLayoutData(gd);
		 // Items are produced by getAgentName, the same text getSelectedAgent later compares
		 // against; a null list leaves the combo empty.
		 if(agents!=null)
		 for (Agent agent: agents) {
			 fAgents.add(getAgentName(agent));
		 }
		  
		 label = new Label(client,SWT.NONE);
		 label.setText("Czynność:");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fActivity = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY);
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fActivity.setLayoutData(gd);		 
		 for (Activity activity :ActivityList.ALL) {
			 fActivity.add(activity.getName());
		 }
		 
		 label = new Label(client,SWT.NONE);
		 label.setText("Data od:");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fDateFrom = MFormUtils.getToolkit().createDateCombo(client);
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fDateFrom.setLayoutData(gd); 
		 
		 label = new Label(client,SWT.NONE);
		 label.setText("Data do:");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fDateTo = MFormUtils.getToolkit().createDateCombo(client);
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fDateTo.setLayoutData(gd);		 	
		  
		 label = new Label(client,SWT.NONE);
		 label.setText("Szukaj:");
		 gd= new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 100;
		 label.setLayoutData(gd);
		 
		 fSearch = MFormUtils.getToolkit().createText(client, "", SWT.BORDER);
		 gd = new GridData(GridData.FILL_HORIZONTAL);
		 gd.widthHint = 200;
		 fSearch.setLayoutData(gd);
		 
		 client.layout(true);

		 // Each stored filter value is copied only when it is set, so unset filters leave their
		 // widget blank.
		 if (logActivityListView!=null) {
			 // An exception while setting a date is printed and ignored, so the agent, activity
			 // and search pre-fill still runs.
			 try {								 
				if(logActivityListView.getDateFrom()!=null)
					 fDateFrom.setValue(logActivityListView.getDateFrom());
				if(logActivityListView.getDateTo()!=null)
					 fDateTo.setValue(logActivityListView.getDateTo());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(logActivityListView.getAgent()!=null){
				// On a read-only SWT combo, setText only takes effect when the text equals an
				// existing item, so an agent missing from the list leaves the combo unselected.
				fAgents.setText(getAgentName(logActivityListView.getAgent()));
			}
			if(logActivityListView.getActivity()!=null){
				fActivity.setText(logActivityListView.getActivity().getName());
			}
			if(logActivityListView.getSearch()!=null && !"".equals(logActivityListView.getSearch() ))
				fSearch.setText(logActivityListView.getSearch());
		}
		return client;
	}	
	
	/**
	 * Builds the matching key as name then surname, each followed by a space and skipped when
	 * null; name "A" with surname "B" gives "A B " with a trailing space.
	 */
	private String getAgentName(Agent agent)
	{
		StringBuffer name = new StringBuffer();
		if (agent.getName() != null) {
		    name.append(agent.getName()+" ");
		}
		if (agent.getSurname() != null) {
			name.append(agent.getSurname()+" ");
		}
		return name.toString();
	}
	
	/**
	 * Every widget is read now because the widgets are disposed once super.okPressed closes the
	 * dialog; the final locals are what the deferred runnable uses.
	 */
	protected void okPressed() {
		final Agent agent =getSelectedAgent();
		final Activity activity = getSelectedActivity();
		final Date dateFrom = fDateFrom.getValue();
		final Date dateTo = fDateTo.getValue();
		final String search = fSearch.getText();
		
		// asyncExec queues the view update on the UI thread, so it runs after this handler returns
		// and the dialog has closed.
		Display.getDefault().asyncExec(new Runnable(){
			public void run() {
				if(logActivityListView!=null && logActivityListView instanceof LogActivityListView)
				{
					logActivityListView.setAgent(agent);
					logActivityListView.setActivity(activity);
					logActivityListView.setDateFrom(dateFrom);
					logActivityListView.setDateTo(dateTo);
					// An empty search field clears the view's search by setting null, mirroring
					// how the pre-fill treats "".
					if(!search.equals(""))
						logActivityListView.setSearch(search);
					else
						logActivityListView.setSearch(null);
					logActivityListView.refresh(false);
				}
		}});	
		super.okPressed();
	}

	public LogActivityListView getLogActivityListView()
	{
		// Returns null when no view with this id is open in the active page; otherwise the view is
		// fetched again through its own site's page and cast.
		IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.seldafen.platform3000.admin.logactivitylist");
		if (view!=null)
			return (LogActivityListView) view.getSite().getPage().findView("com.seldafen.platform3000.admin.logactivitylist");
		return null;		
	}
	/**
	 * Compares getAgentName output with the combo text; the first match wins, so two agents with
	 * the same name and surname resolve to the earlier one, and a null list gives null.
	 */
	public Agent getSelectedAgent(){
			if(agents!=null){
			for (Agent agent: agents) {
				if(getAgentName(agent).equals(fAgents.getText()))
					return agent;
			}}
		return null;
	}
	
	/**
	 * Returns the first activity in ActivityList.ALL whose name equals the combo text, or null
	 * when nothing matches.
	 */
	public Activity getSelectedActivity(){
		for (Activity activity :ActivityList.ALL) {
			if(fActivity.getText().equals(activity.getName()))
				return activity;
		}
		return null;
	}
	
	protected Point getInitialSize() {		
		 return new Point(600, 400);
	}
		
	protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("Szukaj");
	}

	 /**
	  * pack() runs after super.create() has applied getInitialSize, so the shell ends up sized to
	  * its contents' preferred size.
	  */
	 public void create() {
	    super.create();
	    setTitle("Szukaj");
	    setTitleImage(Platform5000UI.createImage(getShell(), "images/search_title.png"));
		getShell().pack();
	}

}
