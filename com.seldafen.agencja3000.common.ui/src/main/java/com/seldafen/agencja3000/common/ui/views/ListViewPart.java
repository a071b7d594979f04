/*
 * Base class for form views built around one AdvancedTableViewer. createFormControls builds the
 * table, gives its viewer an id derived from the site id, then lets subclasses add actions,
 * toolbar groups and context-menu groups. After that it runs a first refresh and makes the viewer
 * the site's selection provider. Subclasses implement refresh(force, interactive), usually on a
 * background thread, and wrap the loading between startListRefresh and finishListRefresh. Both of
 * these run their UI work on the display thread through syncExec. Column layout is stored and
 * restored through ITableService under the site id, and the restore is triggered when this part
 * opens.
 */
package com.seldafen.agencja3000.common.ui.views;

import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.IListViewPart;
import com.seldafen.platform3000.rcp.toolkit.forms.MViewPart;
import com.seldafen.platform3000.rcp.toolkit.table.AdvancedTableViewer;
import com.seldafen.platform3000.rcp.toolkit.table.ITableService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;

public abstract class ListViewPart<T> extends MViewPart implements IListViewPart {
	public static final String LIST_CONTEXT="com.seldafen.listcontext";
	private AdvancedTableViewer viewer;
	/**
	 * Stays empty until createFormControls runs; a site id "x" gives "x.table".
	 */
	private String viewerId="";
	private IPartListener partListener;
	protected void createFormControls(Composite body) {
		// String.valueOf turns a null site id into "null.table" instead of throwing.
		viewerId=new StringBuilder(String.valueOf(getSite().getId())).append(".table").toString();
		body.setLayout(new GridLayout(1,false));
		// Called before the table is created, so any warning area a subclass adds sits above the
		// table in the one-column grid.
		createWarnignComposite(body);
		viewer=new AdvancedTableViewer(viewerId,body,style);
		viewer.getTable().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());		
		// An empty list gives the viewer a non-null input before the first refresh fills it.
		viewer.setInput(new ArrayList());
		// Actions are made first so they exist by the time the context menu and the toolbar are
		// filled.
		makeActions();
		hookContextMenu();
		fillToolbar(getForm().getToolBarManager());
		getForm().getToolBarManager().update(true);
		// Goes through refresh(false, true), so the first load shows the busy state and the
		// placeholder title.
		refresh(false);
		// Other parts observing the site's selection see the table's selection.
		getSite().setSelectionProvider(viewer);
		// Po otwarciu widoku przywracany jest zapisany uklad listy
		partListener=new IPartListener(){

			public void partActivated(IWorkbenchPart part) {
			}


			public void partBroughtToTop(IWorkbenchPart part) {
			}


			public void partClosed(IWorkbenchPart part) {
			}


			public void partDeactivated(IWorkbenchPart part) {
			}


			public void partOpened(IWorkbenchPart part) {
				// The listener receives events for every part on the page; only the part with this
				// view's site id restores the layout.
				if(part.getSite().getId().equals(getSite().getId())){
					restoreListState();
				}
			}
			
		};
		getSite().getPage().addPartListener(partListener);
	}
	/**
	 * Does nothing when the site offers no ITableService; the layout is stored in the user
	 * preference store under the site id.
	 */
	public void storeListState() throws Exception{
		ITableService tableService=getSite().getService(ITableService.class);
		if(tableService!=null) tableService.saveViewerLayout(getViewer(), Platform5000UI.getDefault().getUserPreferenceStore(),getSite().getId());
	}
	public void restoreListState(){
		ITableService tableService=getSite().getService(ITableService.class);
		if(tableService!=null) tableService.restoreViewerLayout(getViewer(), Platform5000UI.getDefault().getUserPreferenceStore(),getSite().getId());
	}
	public void clearcache(){
	}
	public void clearview(){
		// syncExec blocks the caller until the UI thread has swapped in the empty list, so a
		// background thread can call this method.
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				getViewer().setInput(new ArrayList());
			}
		});
	}
	protected void makeActions(){
		
	}
	protected void fillToolbar(IContributionManager toolbarManager){
		// Named group separators let subclasses and contributions append to "basic", "filter",
		// "additions" or "list".
		toolbarManager.add(new Separator("basic"));
		toolbarManager.add(new Separator("filter"));
		toolbarManager.add(new Separator("additions"));
		toolbarManager.add(new Separator("list"));
	}
	public void refresh(boolean force){
		// The one-argument form always counts as interactive.
		refresh(force,true);
	}
	public abstract void refresh(boolean force,boolean interactive);
	protected void fillContextMenu(IMenuManager manager){
		manager.add(new Separator("basic"));
		manager.add(new Separator("filter"));
		manager.add(new Separator("additions"));
		manager.add(new Separator("list"));
	}
			
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager(new StringBuilder(String.valueOf(getSite().getId())).append("#PopupMenu").toString());
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from scratch
		// every time it opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering exposes the menu to popup contributions under the site id ("popup:<siteId>").
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * @return the viewer
	 */
	public AdvancedTableViewer getViewer() {
		// Null until createFormControls has run, and also when a subclass skips the base
		// createFormControls.
		return viewer;
	}
	public void setFocus() {
		// The null check covers a focus request that arrives before the controls exist or after
		// dispose.
		if(viewer!=null) viewer.getControl().setFocus();
	}
	protected void setInput(final Object input){
			// When finishListRefresh calls this from inside its own UI-thread runnable, syncExec
			// runs the input change at once on that thread.
			Display.getDefault().syncExec(new Runnable(){
				public void run(){
					viewer.setInput(input);
				}
			});
	}
	protected void startListRefresh(final boolean interactive){
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				// A non-interactive refresh leaves the busy indicator, the message and the title
				// untouched.
				if(!interactive) return;
				if(getForm()==null) return;
				getForm().setBusy(true);
				getForm().setMessage(null,IMessageProvider.NONE);
				// Placeholder title that stays until finishListRefresh sets the final one.
				getForm().setText("pobieranie danych");
			}
		});
				
	}
	protected void finishListRefresh(final Object input,final String formText,final String partName,final boolean interactive){
		Display.getDefault().syncExec(new Runnable(){
			public void run(){
				// The selection and checked elements are captured before the input is replaced, so
				// they can be reapplied to the new rows.
				ISelection selected=viewer.getSelection();
				Object[]checked=viewer.getCheckedElements();
				boolean checkbox=viewer.isCheckedOnly();
				// Checked-only mode is switched off while the input is replaced and then put back.
				viewer.setCheckedOnly(false);
				setInput(input);
				viewer.setCheckedOnly(checkbox);
				// The old selection is restored when there was one. Otherwise the first row is
				// selected if rows exist; for example, a first load with 5 rows selects row 0.
				if(selected!=null && !selected.isEmpty()){
					viewer.setSelection(selected);
				} else
				if(viewer.getTable().getSelectionIndex()==-1 && viewer.getTable().getItemCount()>0) viewer.getTable().setSelection(0);
				if(checked!=null && checked.length>0){
					viewer.setCheckedElements(checked);
				}
				if(getForm()!=null){
					// Busy is cleared by every refresh: a non-interactive one (a platform event's)
					// may have stopped the interactive one that set it. The title is always updated.
					getForm().setBusy(false);
					if(interactive){
						getForm().setMessage(null,IMessageProvider.NONE);
					}
					getForm().setText(formText);
				}
				// A null partName keeps the current name; the part is renamed only when the name
				// differs.
				if(partName!=null && !partName.equals(getPartName())) setPartName(partName);
			}
		});
	}
	/**
	 * Metoda zwraca elementy zaznaczone ptaszkami w viewerze
	 * @return List lista zaznaczonych elementów (checked)
	 */
	public List getChecked(){
		// Returns a new list, so callers may modify it without touching the viewer.
		List result=new ArrayList();
		Object[]checked=viewer.getCheckedElements();
		for(Object object:checked) result.add(object);
		return result;
	}
	/**
	 * Zwraca zaznaczone ptaszkami elementy, z podświetlonym elementem na początku,
	 * jeśli jest wśród nich; w przeciwnym razie tylko podświetlony element.
	 */
	public List<T> getSelected(){
		// With checked [a,b,c] and c highlighted, a and c swap to give [c,b,a]. With d highlighted
		// but unchecked, the result is [d]. With nothing highlighted it is [a,b,c], and with
		// nothing checked or highlighted it is empty.
		List result=new ArrayList();
		IStructuredSelection structured=null;
		boolean selectedchecked=false;
		Object selected=null;
		// Assumes the viewer reports an IStructuredSelection.
		structured=(IStructuredSelection)viewer.getSelection();
		if(structured!=null) selected=structured.getFirstElement();
		Object[] checked=viewer.getCheckedElements();
		for (Object object:checked){
			result.add(object);
			if(selected!=null && selected.equals(object)){
				selectedchecked=true;
			}
		}
		// Swaps positions rather than rotating, so the other checked elements keep their order
		// except the one moved out of index 0.
		if(selectedchecked && selected!=null){
			int idx=result.indexOf(selected);
			if(idx>0){
				Object tmp=result.get(0);
				result.set(0,selected);
				result.set(idx,tmp);
			}
		}
		if(!selectedchecked && selected!=null){
			result=new ArrayList();
			result.add(selected);
		}
		return result;
	}
	/**
	 * Read only when the viewer is created in createFormControls, so subclasses call setStyle from
	 * their constructor. The default includes SWT.CHECK for checkbox rows.
	 */
	private int style=SWT.VIRTUAL | SWT.FLAT | SWT.FULL_SELECTION | SWT.CHECK;
	/**
	 * @param style the style to set
	 */
	public void setStyle(int style) {
		this.style = style;
	}
	public void dispose() {
		// Removing the listener stops the page from calling restoreListState on a disposed part.
		if(partListener!=null) getSite().getPage().removePartListener(partListener);
		if(viewer!=null) viewer.getTable().dispose();
		// After dispose, getViewer returns null.
		viewer=null;
		super.dispose();
	}
	/**
	 * Empty hooks by default; createFormControls calls this one before building the table, so a
	 * subclass can place its warning controls there.
	 */
	public void createWarnignComposite(Composite composite) {
		//Do nothing
		
	}
	public void showWarningComposite(boolean show) {
		//Do nothing 
		
	}
	public void refreshWarningComposite() {
		//Do nothing
		
	}
}
