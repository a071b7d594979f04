/*
 * Lets the user pick items from a List or Object[] shown in a single-column table, which a typed
 * filter can narrow. The style bits passed in decide the result: with SWT.CHECK the checked rows
 * are collected, with SWT.MULTI the selected rows, otherwise the first selected element. Settings
 * made before create() (source, initial selection, labels, size, filtering) are applied while the
 * dialog area is built, and setSource can also replace the input afterwards. okPressed stores the
 * outcome, which callers read through getResult once the dialog closes.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IListSelectLabelProvider;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ListSelectionDialog extends TitleAreaDialog {
	/**
	 * Fills every column from the optional IListSelectLabelProvider; without one there is no image
	 * and the text falls back to the element's toString().
	 */
	class SelectLabelProvider extends LabelProvider implements
	ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (listLabelProvider !=null)
				return listLabelProvider.getImage(element);
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (listLabelProvider !=null)
				return listLabelProvider.getText(element);
			return element.toString();
		}
	}

	/**
	 * Case-insensitive substring match on the element's toString(), not on the text the label
	 * provider shows, so the two can disagree.
	 */
	class ListFilter extends ViewerFilter {
		String filter = "";

		public String getFilter() {
			return filter;
		}

		public void setFilter(String filter) {
			// Normalising here lets select compare against an already lowercased, trimmed value;
			// e.g. "  Ab " becomes "ab".
			this.filter = filter.toLowerCase().trim();
		}

		@Override
		public boolean select(Viewer viewer, Object parent, Object item) {
			// An empty filter shows every element.
			if (getFilter()==null || getFilter().equals("")) return true;
			if (item==null) return false;

			if (item.toString().toLowerCase().contains(getFilter())) {
				return true;
			}			
			return false;
		}
	}

	private Object source;
	private Object initialSelection = null;
	private TableViewer listViewer;
	private ArrayContentProvider contentProvider = new ArrayContentProvider();
	private SelectLabelProvider labelProvider = new SelectLabelProvider();
	private IListSelectLabelProvider listLabelProvider = null;
	private Label cListLabel;
	private String fTitle = "";
	private String fLabelTitle = "";
	private Point fSize = new Point(350, 400);
	private int style = 0;
	private Object dialogResult;
	private boolean filterItems=false;
	/**
	 * volatile because the modify listener sets it on the UI thread while the delayed refresh
	 * threads read and clear it.
	 */
	private volatile boolean filterApply=false;
	private ListFilter filter = new ListFilter();
	private Text filterTextField;

	public ListSelectionDialog(Shell parentShell, Object source, int style) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.style = style;
		// Only lists and arrays are accepted, matching ArrayContentProvider; anything else, null
		// included, throws InvalidParameterException.
		if (source instanceof List || source instanceof Object[]) {
			this.source = source;
		} else {
			throw new InvalidParameterException();
		}
	}

	/**
	 * Leaves source null, so setSource must supply the input.
	 */
	public ListSelectionDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public ListSelectionDialog(Shell parentShell, int style) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);		
		this.style = style;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite temp = (Composite) super.createDialogArea(parent);

		GridData gd = new GridData(GridData.FILL_BOTH);
		final Composite client = new Composite(temp, SWT.NONE);
		client.setLayoutData(gd);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.verticalSpacing = 5;
		client.setLayout(gl);
		
		if (fLabelTitle!=null && fLabelTitle.length()>0) {
			cListLabel = new Label(client, SWT.NONE);
			cListLabel.setText(fLabelTitle);
		}
		
		// Subclasses can override createToolbar to place controls between the label and the table;
		// the default returns null and adds nothing.
		final Control cToolbar = createToolbar(client);
		if (cToolbar !=null) {
			cToolbar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		}

		if (filterItems) {
			// Only the SWT.FLAT bit of the caller's style reaches the text field, since the AND is
			// applied before the OR with BORDER.
			filterTextField = new Text(client, SWT.BORDER | style & SWT.FLAT);
			filterTextField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			filterTextField.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					if (filter!=null && filterTextField!=null) {
						filter.setFilter(filterTextField.getText());
						// A single-character filter is stored but does not request a refresh; e.g.
						// typing "a" leaves the list as it is until the text is "ab" or empty.
						if (filter.getFilter().length()>1 || filter.getFilter().length()==0) {
							filterApply = true;
						}
					}
					
					// Each keystroke starts a thread that waits 500 ms; the first to wake while
					// filterApply is set clears it and schedules one refresh using the latest
					// filter, so a burst of typing yields few refreshes.
					Runnable refresh = new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								// Locking the dialog makes the check and the clear of filterApply
								// a single step across these threads.
								synchronized (ListSelectionDialog.this) {
									if (filterApply
											&& !listViewer.getTable().isDisposed()) {
										filterApply = false;
										// The refresh touches widgets, so it is posted to the UI
										// thread with asyncExec.
										Display.getDefault().asyncExec(new Runnable() {
										
											@Override
											public void run() {
												listViewer.refresh();
											}
										});
									
									}
								}
							} catch (InterruptedException e1) {
								// An interrupted wait skips the refresh.
								return;
							}
						}
					};
					(new Thread(refresh)).start();
				}
			});
			
		}
		
		// The caller's style is ORed in, so SWT.CHECK or SWT.MULTI given at construction decide
		// how okPressed builds the result.
		listViewer = new TableViewer(client, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | style);
		gd = new GridData(GridData.FILL_BOTH);
		listViewer.getTable().setLayoutData(gd);
		listViewer.setContentProvider(contentProvider);
		listViewer.setLabelProvider(labelProvider);
		if (filterItems) listViewer.addFilter(filter);
		final TableColumn tc = new TableColumn(listViewer.getTable(),
				SWT.LEFT);

		// Applies a source given before the viewer existed, including the initial checks.
		if (source != null) {
			setSource(source);
		}

		listViewer.getTable().addControlListener(new ControlListener() {

			@Override
			public void controlResized(ControlEvent e) {
				if (e.widget instanceof Table) {
					Table table = (Table) e.widget;
					// Keeps the only column as wide as the visible table area so its text spans
					// the whole row.
					tc.setWidth(table.getClientArea().width);
				}
			}

			@Override
			public void controlMoved(ControlEvent e) {
			}
		});

		listViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double-click confirms the dialog the same way the OK button does.
				okPressed();
			}
		});
		return client;
	}

	protected Control createToolbar(Composite parent) {
		
		return null;
	}

	public void setSource(Object source) {
		this.source = source;
		// Before createDialogArea the source is only stored; it is shown when the dialog area is
		// built.
		if (listViewer == null || listViewer.getTable().isDisposed())
			return;
		listViewer.setInput(this.source);
		listViewer.refresh();
		// Checks each row whose element equals the initial selection, or any element of an initial
		// selection List; this is only visible with SWT.CHECK.
		for (final TableItem ti : listViewer.getTable().getItems()) {
			if (initialSelection instanceof List) {
				for (final Object o : (List<?>) initialSelection) {
					if (ti.getData().equals(o)) {
						ti.setChecked(true);
					}
				}
			} else if (initialSelection != null && initialSelection.equals(ti.getData())) {
				ti.setChecked(true);
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void okPressed() {
		// Starts as an empty list, which stays the result in check mode when nothing is checked.
		dialogResult = new ArrayList<Object>();
		
		// Rows hidden by the filter are not table items, so in check mode only visible checked
		// rows are collected.
		if ((listViewer.getTable().getStyle() & SWT.CHECK) > 0) {

			for (final TableItem ti : listViewer.getTable().getItems()) {
				if (ti.getChecked()) {
					((ArrayList<Object>)dialogResult).add(ti.getData());
				}
			}
		} else if ((listViewer.getTable().getStyle() & SWT.MULTI) > 0) {
			final IStructuredSelection selection = (IStructuredSelection) listViewer
					.getSelection();
			dialogResult = selection.toList();
		} else {
			final IStructuredSelection selection = (IStructuredSelection) listViewer
					.getSelection();
			// getFirstElement yields null when nothing is selected, so the single-selection result
			// can be null.
			dialogResult = selection.getFirstElement();
		}
		super.okPressed();
	}

	public String getTitle() {
		return fTitle;
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);
		fTitle = title;
	}

	@Override
	public void create() {
		super.create();
		// Reapplied now that super.create() has built the title area, so a title set earlier is
		// shown.
		setTitle(getTitle());
		setTitleImage(Platform5000UI.createImage(getShell(), "images/list_title.png"));
		// Uses fSize, 350x400 unless setSize was called before create.
		getShell().setSize(fSize.x,fSize.y);
		if (initialSelection != null) {
			// A List initial selection selects several elements; any other value selects just that
			// one element.
			listViewer.setSelection(initialSelection instanceof List ? new StructuredSelection((List<?>) initialSelection) : new StructuredSelection(initialSelection));
		}
	}

	@Override
	public int open() {
		setTitle(getTitle());
		// On the first open listViewer is still null and create() applies the selection; this
		// branch only acts once the viewer exists.
		if (initialSelection != null && listViewer != null) {

			listViewer.setSelection(initialSelection instanceof List ? new StructuredSelection((List<?>) initialSelection) : new StructuredSelection(initialSelection));
		}
		return super.open();
	}

	public String getLabelTitle() {
		return fLabelTitle;
	}

	public void setLabelTitle(String labelTitle) {
		this.fLabelTitle = labelTitle;
	}

	public void setSize(int width, int height) {
		fSize.x = width;
		fSize.y = height;
	}

	/**
	 * Null until OK is pressed; then an ArrayList in check mode, a List in multi mode, or a single
	 * element or null otherwise.
	 */
	public Object getResult() {
		return dialogResult;
	}

	/**
	 * Must be set before create() or setSource to affect the checks and the selection.
	 */
	public void setSelection(Object selection) {
		initialSelection = selection;
	}

	public void setLabelProvider(IListSelectLabelProvider listLabelProvider) {
		this.listLabelProvider = listLabelProvider;
	}

	public boolean isFilterItems() {
		return filterItems;
	}

	public void setFilterItems(boolean filterItems) {
		this.filterItems = filterItems;
	}
	
	/**
	 * Null until the dialog area has been created.
	 */
	public TableViewer getViewer() {
		return listViewer;
	}
}
