/*
 * Shows the recorded change history of one task at a time, chosen from the tasks passed to
 * setTasks, which must be called before the dialog is built or no area is created. Each task
 * appears in a read-only combo under a unique title that allTasks maps back to the task, and
 * choosing an entry calls viewHistory. viewHistory runs a background Job that fetches the task's
 * history from the CRM task DAO, then switches to the UI thread to load the rows into the table
 * and rerun the history colour provider. The columns, bound once in bindColumns, show each stored
 * version's modification data and task fields.
 */
package com.seldafen.platform3000.crm.core.dialogs;

import com.seldafen.platform3000.crm.core.utils.TaskTitle;
import com.seldafen.platform3000.model.CrmTask;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.preferences.DatePreference;
import com.seldafen.platform3000.rcp.toolkit.binding.ObjectDataBinding;
import com.seldafen.platform3000.rcp.toolkit.forms.MColumnSelector;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MHistoryColorProvider;
import com.seldafen.platform3000.rcp.toolkit.forms.MTableViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class TaskHistoryDialog extends TitleAreaDialog {

    private List<CrmTask> tasks;
    /**
     * Maps each combo item text to its task; the keys are exactly the texts added to the combo.
     */
    private Map<String, CrmTask> allTasks = new HashMap<String, CrmTask>();
    private Combo fTasks;
    private MTableViewer fHistoryList;
    /**
     * Rows last put into the table; kept when a load yields no list.
     */
    private List<CrmTask> history = new ArrayList<CrmTask>();
    private MHistoryColorProvider historyColorProvider;
	protected MColumnSelector columnSelector = null;
    private String tableID = "com.seldafen.agencja3000.crm.task.history";
    
    public TaskHistoryDialog(Shell parent) {
        super(parent);
        // Adds SWT.RESIZE to the inherited style so the dialog can be resized.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Historia zmian");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Without tasks no widgets are created and null is returned.
        if(getTasks() == null || getTasks().size() == 0) return null;
        Composite dialogArea = (Composite)super.createDialogArea(parent);
        Composite client = new Composite(dialogArea, SWT.NONE);
        client.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        client.setLayout(new GridLayout());
        fTasks = MFormUtils.getToolkit().createCombo(client, SWT.READ_ONLY); 
        fTasks.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fTasks.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // Every combo item is a key in allTasks, so any selected text maps to its task.
                if(allTasks.containsKey(fTasks.getText()) ) {
                    viewHistory(allTasks.get(fTasks.getText()));
                }
            }
        });
        // Example: three tasks all titled T become T, T (2) and T (3).
        String[] taskrTitle = new String[getTasks().size()];
        for(int i=0,count=taskrTitle.length;i<count;i++) {
            // Keys are TaskTitle texts; a title already taken gets the task's position appended, so
            // every task keeps its own entry.
            String title = (new TaskTitle(getTasks().get(i))).toString();
            while(allTasks.containsKey(title)) title = title + " (" + (i + 1) + ")";
            allTasks.put(title, getTasks().get(i));
            taskrTitle[i] = title;
        }
        // Sorting changes only the combo order; allTasks still links each text to its task.
        Arrays.sort(taskrTitle, String.CASE_INSENSITIVE_ORDER);
        for(int i=0, taskTitleCount = taskrTitle.length;i<taskTitleCount;i++) {
            fTasks.add(taskrTitle[i]);
        }
        // The first task's title is never suffixed, since the map is empty when it is added, so
        // this text matches its combo item.
        fTasks.setText((new TaskTitle(getTasks().get(0))).toString());
        fHistoryList = new MTableViewer(client, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        // Size hints for the initial table size; FILL_BOTH lets it take any extra space.
        gd.widthHint = 600;  
        gd.heightHint = 400;
        fHistoryList.getTable().setLayoutData(gd);
        // Empty input lets the table exist before the first load finishes.
        fHistoryList.setInput(new ArrayList<Object>());
        bindColumns();
        columnSelector = new MColumnSelector(tableID);
		columnSelector.setTable(fHistoryList.getTable());
        // Uses header texts that bindColumns gives to the modification columns.
        historyColorProvider = new MHistoryColorProvider(fHistoryList.getTable(), "Data modyfikacji", new String[]{"Data modyfikacji","Zmodyfikował"});
        // Loads the first task's history, matching the combo's initial text.
        viewHistory(getTasks().get(0));
        return client;
    }
    
    /**
     * Binds nine columns to CrmTask fields, with null fields shown as empty text; the date columns
     * give formatted text through getText and the Date itself through getValue.
     */
    private void bindColumns() {
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Data modyfikacji", SWT.NONE) {
            public String getText(CrmTask item) {
                return item.getModifyDate() != null ? DatePreference.getDefault().getDateAndTime(item.getModifyDate()) : "";
            }
            public Object getValue(CrmTask item) {
                return item.getModifyDate();
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Zmodyfikował", SWT.NONE) {
            public Object getValue(CrmTask item) {
                return item.getModifyBy() != null ? item.getModifyBy().toString() : "";
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Data rozpoczęcia", SWT.NONE) {
            // Task dates use the TIME_HHMM form of DatePreference, unlike the modification date
            // above.
            public String getText(CrmTask item) {
                return item.getTaskDate() != null ? DatePreference.getDefault().getDateAndTime(item.getTaskDate(), DatePreference.TIME_HHMM) : "";
            }
            public Object getValue(CrmTask item) {
                return item.getTaskDate();
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Data zakończenia", SWT.NONE) {
            public String getText(CrmTask item) {
                return item.getTaskEndDate() != null ? DatePreference.getDefault().getDateAndTime(item.getTaskEndDate(), DatePreference.TIME_HHMM) : "";
            }
            public Object getValue(CrmTask item) {
                return item.getTaskEndDate();
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Zakończone", SWT.NONE) {
            public Object getValue(CrmTask item) {
                // The done flag is shown as the literal strings "tak" or "nie".
                return item.isDone() ? "tak" : "nie";
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Tytuł", SWT.NONE) {
            public Object getValue(CrmTask item) {
                return item.getTitle() != null ? item.getTitle() : "";
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Priorytet", SWT.NONE) {
            public Object getValue(CrmTask item) {
                return item.getPriority() != null ? item.getPriority().getName() : "";
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Status", SWT.NONE) {
            public Object getValue(CrmTask item) {
                return item.getStatus() != null ? item.getStatus().getValue() : "";
            }
        });
        fHistoryList.bindColumn(new ObjectDataBinding<CrmTask>("Alarm", SWT.NONE) {
            public String getText(CrmTask item) {
                return item.getTaskAlarm() != null ? DatePreference.getDefault().getDateAndTime(item.getTaskAlarm(), DatePreference.TIME_HHMM) : "";
            }
            public Object getValue(CrmTask item) {
                return item.getTaskAlarm();
            }
        });
        // Marks the modification-date column as the sort column, ascending; if no header matches,
        // no sort column is set.
        TableColumn[] tc = fHistoryList.getTable().getColumns();
        for(int i=0, columnCount=tc.length;i<columnCount;i++) {
            if("Data modyfikacji".equals(tc[i].getText())) {
                fHistoryList.getTable().setSortColumn(tc[i]);
                fHistoryList.getTable().setSortDirection(SWT.UP);
                break;
            }
        }
    }
    
    /**
     * Returns right after scheduling the job; the table changes later, when the job reaches its UI
     * step.
     */
    private void viewHistory(final CrmTask crmTask) {
        final CrmTask refreshTask = crmTask;
        // Loads the history in a job; table updates run on the UI thread
    	Job refresh = new Job("Odświeżanie") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				// Two work units: one for the fetch, one for the table update.
				monitor.beginTask("Pobieranie historii danych zadania", 2);
				List<CrmTask> fetched = null;
				        try {
                            // A null task fails this test and leaves history as it was, so the
                            // table shows the previous contents.
                            if(refreshTask instanceof CrmTask) {
                                fetched = Platform5000UI.getDefault().getCrmTaskDAO().getDataHistory(refreshTask.getId());
                            }
                        } catch (PlatformDataException e) {
                            // A failed fetch is printed and an empty history is shown.
                            e.printStackTrace();
                            fetched = new ArrayList<CrmTask>();
                        }
				monitor.worked(1);
				// Copied into a final local so the Runnable can read it.
				final List<CrmTask> loaded = fetched;
				// Only the table update is passed through syncExec, so it runs on the UI thread.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// The job can finish after the dialog has closed, so a disposed table is
						// left alone.
						if (fHistoryList.getTable().isDisposed())
							return;
						if (loaded != null) {
							// history is assigned only here, on the UI thread.
							history = loaded;
						}
				        try {
	                        fHistoryList.setInput(history);
	                        fHistoryList.refresh();
	                        // Reruns the colour provider on each new set of rows.
	                        historyColorProvider.run();
                        } catch (IllegalArgumentException e) {
                             e.printStackTrace();
                        }
						monitor.worked(1);
					}
				});
				monitor.done();
				return Status.OK_STATUS;
			}
    	};
    	// Marks the job as long-running for the job scheduler.
    	refresh.setPriority(Job.LONG);
		// Registers a progress dialog for the job before it is scheduled.
		PlatformUI.getWorkbench().getProgressService().showInDialog(Display.getDefault().getActiveShell(), refresh);
    	refresh.schedule();
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button carries OK_ID, so closing goes through the dialog's OK handling.
        createButton(parent, IDialogConstants.OK_ID, "&Zamknij", true);
    }

    
    @Override
    public void create() {
        super.create();
        setTitle("Historia zmian zadania");
        setTitleImage(Platform5000UI.createImage(getShell(), "images/history_title.png"));
        // Packs the shell so the window takes the table's size hints.
        getShell().pack(true);
    }
    
    public List<CrmTask> getTasks() {
        return tasks;
    }

    /**
     * Must be set before the dialog is created; the list order decides which task is shown first
     * and which position number a repeated title gets.
     */
    public void setTasks(List<CrmTask> tasks) {
        this.tasks = tasks;
    }    

}
