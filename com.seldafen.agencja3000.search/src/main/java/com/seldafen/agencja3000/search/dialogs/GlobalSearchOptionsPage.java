/*
 * Builds and drives a global-search options tab in which three checkboxes pick the offer sources
 * (local database, searchOfertyNet, searchMlsAgencja3000), and each checkbox enables or collapses
 * a section of sub-options. createTabControl creates every widget and then calls fillTab. fillTab
 * first merges saved user preferences into the editor's FilterInType, then sets the widgets from
 * the filter's criteria and loads the agency list. doSave writes the widget state back into the
 * same filter and into the user preference store under the OPTIONS prefix. isValid asks for at
 * least one source, and the two date combos correct each other so the start never falls after the
 * end.
 */
package com.seldafen.agencja3000.search.dialogs;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.FilterInType;
import com.seldafen.platform3000.model.OfferBankAgency;
import com.seldafen.platform3000.model.interfaces.IOfferBankSource;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.offerbank.core.client.OfferBank;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.Section;

public class GlobalSearchOptionsPage implements IEditorTab{

	/**
	 * Number of days subtracted from today to give the default start of the date range when the
	 * filter holds no saved range; for example, today minus 14 days.
	 */
	public static int OFERTY_NET_RANGE = 14;
	/**
	 * Criteria key under which doSave stores the date range as a between criterion and from which
	 * fillTab reads both ends back.
	 */
	public static String OFERTY_NET_RANGE_FILTER = "oferty.net:modificationDate";
	/**
	 * Prefix for preference store keys, so the option "searchLocal" is stored as
	 * "search.global.searchLocal".
	 */
	public static String OPTIONS = "search.global.";
	
	/**
	 * Shared state between fillTab, which reads criteria from it, and doSave, which writes them;
	 * it comes from the editor, so the options travel with the editor's object.
	 */
	private FilterInType filter;
	private Composite parent;
	
	private Button searchLocal;
	private Button searchMlsAgencja3000;
	private Button searchOfertyNet;
	
	private Button searchArchive;
	
	private MFormToolkit toolkit;
	
	private Section sectionLocal;
	private Section sectionOfertyNet;
	private Section sectionMls;
	
	
	private DateChooserCombo ofertyNetDateFrom ;
	private DateChooserCombo ofertyNetDateTo;
	
	
	private TableViewer agencyListViewer;
	
	/**
	 * Offer bank source looked up in fillTab; it supplies the agencies shown in agencyListViewer.
	 */
	private IOfferBankSource mlsAgencjaSource;
	
	private Button searchHiddeImported;
	
	
	/**
	 * Lays out one row per source as label, checkbox and collapsible section in a three-column
	 * grid. Every other method relies on fields set here, so this must run first; it ends by
	 * calling fillTab to load values.
	 */
	public void createTabControl(IEditorView editor, Composite parent) {
		
		toolkit = new MFormToolkit(Display.getDefault());
		
		this.parent = parent;
		parent.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(10, 10).create());
		// The filter must be fetched before fillTab runs, because fillTab and
		// restoreFromPreferences read and modify it.
		filter = (FilterInType)editor.getObjectPart(FilterInType.class, Platform5000UI.getDefaultLocale());
		
		//Local
		Label searchLocalLabel = new Label(parent,SWT.NONE);
		searchLocalLabel.setText("Szukaj w bazie lokalnej");
		
		searchLocal = new Button(parent ,SWT.CHECK);
		// Unchecking the source disables its section and also collapses it, so its sub-options are
		// not left open while disabled; the two other source checkboxes use the same pattern.
		searchLocal.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				sectionLocal.setEnabled(searchLocal.getSelection());
				
				if(!searchLocal.getSelection())
					sectionLocal.setExpanded(false);
			}
		});
		
		
		sectionLocal = toolkit.createSection(parent, Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT);
		sectionLocal.setText("Opcje wyszukiwania lokalnego");
		
		
		Composite client = new Composite(sectionLocal,SWT.NONE);
		client.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		sectionLocal.setClient(client);
		
		searchArchive = new Button(client, SWT.CHECK);
		searchArchive.setText("Szukaj w ofertach archiwalnych");
		
		searchHiddeImported = new Button(client, SWT.CHECK);
		searchHiddeImported.setText("Ukryj zaimportowane");
	
		
		//Oferty.net
		Label searchOfertyNetLabel = new Label(parent,SWT.NONE);
		searchOfertyNetLabel.setText("Szukaj w portalu Oferty.net");
		
		searchOfertyNet = new Button(parent,SWT.CHECK);
		searchOfertyNet.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				sectionOfertyNet.setEnabled(searchOfertyNet.getSelection());
				
				if(!searchOfertyNet.getSelection())
					sectionOfertyNet.setExpanded(false);
			}
		});	
		
		sectionOfertyNet = toolkit.createSection(parent, Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT);
		sectionOfertyNet.setText("Opcje wyszukiwania w Oferty.net");
		
		client = new Composite(sectionOfertyNet,SWT.NONE);
		client.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		sectionOfertyNet.setClient(client);
	
		Label label = new Label(client,SWT.NONE);
		label.setText("Wyświetlaj od");
		ofertyNetDateFrom = toolkit.createDateCombo(client);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ofertyNetDateFrom);
		// Runs as the start date's text changes; checkEndDate moves the end date forward when the
		// new start falls after it.
		ofertyNetDateFrom.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				checkEndDate(ofertyNetDateFrom,ofertyNetDateTo);
			}});
		
		label = new Label(client,SWT.NONE);
		label.setText("Wyświetlaj do");
		ofertyNetDateTo = toolkit.createDateCombo(client);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ofertyNetDateTo);
		// Mirror of the start-date listener: checkStartDate pulls the start date back when the new
		// end falls before it.
		ofertyNetDateTo.addVerifyListener(new VerifyListener(){
			@Override
			public void verifyText(VerifyEvent e) {
				checkStartDate(ofertyNetDateFrom,ofertyNetDateTo);
			}
		});
		
		//MLS - AGENCJA 3000
		Label searchMlsAgencja3000Label = new Label(parent,SWT.NONE);
		searchMlsAgencja3000Label.setText("Szukaj w bazie \"MLS Agencja3000\"");
		
		searchMlsAgencja3000 = new Button(parent,SWT.CHECK);
		searchMlsAgencja3000.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				sectionMls.setEnabled(searchMlsAgencja3000.getSelection());
				
				if(!searchMlsAgencja3000.getSelection())
					sectionMls.setExpanded(false);
			}
		});	
		
		sectionMls = toolkit.createSection(parent, Section.TWISTIE | Section.CLIENT_INDENT | Section.COMPACT);
		sectionMls.setText("Opcje wyszukiwania w \"MLS Agencja3000\"");

		
		client = new Composite(sectionMls,SWT.NONE);
		client.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		sectionMls.setClient(client);
	
		Label al = new Label(client,SWT.WRAP);
		al.setText("Wybierz agencje, z których chesz wyszukać oferty:\n(Wciśnij \"Ctrl\", aby wybrać kilka agencji)");
		al.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
		
		// MULTI lets several agencies be selected at once; the plain LabelProvider shows each
		// OfferBankAgency through its toString.
		agencyListViewer = new TableViewer(client, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		agencyListViewer.setContentProvider(new ArrayContentProvider());
		agencyListViewer.setLabelProvider(new LabelProvider());
		toolkit.adapt(agencyListViewer.getControl(), true, true);
		
		Composite bar = new Composite(client,SWT.NONE);
		bar.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).create());
		bar.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
		
		Button b = new Button(bar,SWT.NONE);
		b.setImage(Platform5000UI.createImage(bar, "images/select_all.png"));
		b.setToolTipText("Zaznacz wszystkie");
		b.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				agencyListViewer.getTable().selectAll();
			}
		});
		
		b = new Button(bar,SWT.NONE);
		b.setImage(Platform5000UI.createImage(bar, "images/select_none.png"));
		b.setToolTipText("Odznacz wszystkie");
		b.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				agencyListViewer.getTable().deselectAll();
			}
		});
		
		
		// Fixed height hint of 250 pixels, so a long agency list scrolls instead of growing the
		// tab.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 250).applyTo(agencyListViewer.getTable());
		
		toolkit.adapt(parent);
		
		GridDataFactory align = GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING);
		// Aligns the source rows and sections to the top-left so that an expanded section does not
		// stretch the labels and checkboxes beside it.
		for(Control c:new Control[]{searchLocalLabel,searchLocal,searchOfertyNetLabel,searchOfertyNet,searchMlsAgencja3000Label,searchMlsAgencja3000,sectionLocal,sectionOfertyNet,sectionMls}){
			align.applyTo(c);
		}
		
		// Must come last, because fillTab sets values on every widget created above.
		fillTab();
		
	}

	
	/**
	 * The three source flags are always written, to both the filter and the store. Sub-options are
	 * written only when their source is checked, so an unchecked source leaves its earlier
	 * criteria and preferences as they were.
	 */
	public void doSave() {

		filter.set(Criteria.eq("searchLocal", searchLocal.getSelection()));
		filter.set(Criteria.eq("searchOfertyNet", searchOfertyNet.getSelection()));
		filter.set(Criteria.eq("searchMlsAgencja3000", searchMlsAgencja3000.getSelection()));
	
		IPreferenceStore store = Platform5000UI.getDefault().getUserPreferenceStore();
		
		store.setValue(OPTIONS+"searchLocal", searchLocal.getSelection());
		store.setValue(OPTIONS+"searchOfertyNet", searchOfertyNet.getSelection());
		store.setValue(OPTIONS+"searchMlsAgencja3000", searchMlsAgencja3000.getSelection());
		
		if(searchLocal.getSelection()){
			filter.set(Criteria.eq("searchArchive", searchArchive.getSelection()));
			filter.set(Criteria.eq("searchHiddeImported", searchHiddeImported.getSelection()));
			
			store.setValue(OPTIONS+"searchArchive", searchArchive.getSelection());
			store.setValue(OPTIONS+"searchHiddeImported", searchHiddeImported.getSelection());
		}	
		
		if(searchOfertyNet.getSelection()){
			// Saved only when the source is checked; the range is kept in the filter but, unlike
			// the other options, not in the preference store.
			filter.set(Criteria.between(OFERTY_NET_RANGE_FILTER, ofertyNetDateFrom.getValue(), ofertyNetDateTo.getValue()));
		}	
		
		if(searchMlsAgencja3000.getSelection()){
			IStructuredSelection selection = (IStructuredSelection)agencyListViewer.getSelection();
			// Stays null when nothing is selected; that branch removes the agencyIds criterion
			// from the filter but does not change the stored preference.
			List<OfferBankAgency> agencies=null;
			if(!selection.isEmpty()){
				agencies = new ArrayList<OfferBankAgency>();
				for(Iterator<OfferBankAgency> iterator = selection.iterator();iterator.hasNext();){
					agencies.add(iterator.next());
				}
			}
			
			if(agencies!=null){
				Integer []agencyIds = new Integer[agencies.size()];
				
				for(int i=0;i<agencies.size();i++){
					agencyIds[i]=agencies.get(i).getId();
				}
				
				filter.set(Criteria.in("agencyIds", agencyIds));
				// Stored as a comma-joined string, e.g. ids 3 and 7 become "3,7", which
				// restoreFromPreferences parses back into an array.
				store.setValue(OPTIONS+"agencyIds", ArrayConvertUtils.arrayToString(agencyIds, ","));
			}else{
				filter.remove("agencyIds");
			}
		}
		
	}
	
	
	/**
	 * Order matters: preferences are merged into the filter first, so the filter alone decides
	 * every widget value set below.
	 */
	protected void fillTab(){
		
		restoreFromPreferences();
		
		// A missing criterion leaves a source checked by default, while the archive and
		// hide-imported options default to unchecked.
		searchLocal.setSelection(filter.getCriteria("searchLocal")==null || filter.getCriteria("searchLocal").accept(true));
		searchOfertyNet.setSelection(filter.getCriteria("searchOfertyNet")==null ||filter.getCriteria("searchOfertyNet").accept(true));
		searchMlsAgencja3000.setSelection(filter.getCriteria("searchMlsAgencja3000")==null ||filter.getCriteria("searchMlsAgencja3000").accept(true));
		
		searchArchive.setSelection(filter.getCriteria("searchArchive")!=null && filter.getCriteria("searchArchive").accept(true));
		searchHiddeImported.setSelection(filter.getCriteria("searchHiddeImported")!=null && filter.getCriteria("searchHiddeImported").accept(true));
	
		// Default range runs from today back OFERTY_NET_RANGE days; it is replaced only when the
		// saved criterion has both ends set.
		Date dateTo = new Date();
		Date dateFrom=null;
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTo);
		cal.add(Calendar.DATE, -OFERTY_NET_RANGE);
		
		dateFrom = cal.getTime();
		
		Criteria c = filter.getCriteria(OFERTY_NET_RANGE_FILTER);
		if(c!=null && c.getRangeFrom()!=null && c.getRangeTo()!=null){
			dateFrom = (Date) c.getRangeFrom();
			dateTo = (Date)c.getRangeTo();
			
		}
		
		ofertyNetDateFrom.setValue(dateFrom);
		ofertyNetDateTo.setValue(dateTo);
		
		
		mlsAgencjaSource = OfferBank.getInstance().getOfferBankSource("mls.agencja3000.com");
		List<OfferBankAgency> flow = mlsAgencjaSource.getAllAgenciesFromFlow();
		if(flow!=null){
			// Sorts agency names case-insensitively with the default locale's Collator, so
			// accented names sort by that locale's rules rather than by char code.
			Collections.sort(flow, new Comparator<OfferBankAgency>(){
				@Override
				public int compare(OfferBankAgency o1, OfferBankAgency o2) {
					return Collator.getInstance().compare(o1.getName().toLowerCase(), o2.getName().toLowerCase()); 
				}
			});
			
			agencyListViewer.setInput(flow.toArray());
		}
		
		
		// The criterion may hold several values as items (from Criteria.in) or a single value, so
		// items falls back to a one-element array. Sorting lets binarySearch test each agency id;
		// for example, items {3,7} selects the agencies with ids 3 and 7 and skips the rest.
		// Walking the list backwards only changes the order of the list, not which agencies get
		// selected.
		if(flow!=null && filter.getCriteria("agencyIds")!=null ){
			List<OfferBankAgency> selected = new ArrayList<OfferBankAgency>();
			
			Comparable []items = filter.getCriteria("agencyIds").getItems();
			if(items==null)
				items = new Comparable[]{filter.getCriteria("agencyIds").getValue()};
			
			Arrays.sort(items);
			for(int i=flow.size()-1;i>=0;i--){
				if(Arrays.binarySearch(items, new Integer(flow.get(i).getId()))>=0){
					selected.add(flow.get(i));
				}
			}
			agencyListViewer.setSelection(new StructuredSelection(selected));
		}
		
	
		// Setting a Button's selection from code does not fire its selection listener, so the
		// enable and collapse logic from createTabControl is repeated here.
		sectionLocal.setEnabled(searchLocal.getSelection());
		if(!searchLocal.getSelection())
			sectionLocal.setExpanded(false);
		
		sectionOfertyNet.setEnabled(searchOfertyNet.getSelection());
		if(!searchOfertyNet.getSelection())
			sectionOfertyNet.setExpanded(false);
		
		sectionMls.setEnabled(searchMlsAgencja3000.getSelection());
		if(!searchMlsAgencja3000.getSelection())
			sectionMls.setExpanded(false);
		
		
	}
	
	
	
	/**
	 * An empty stored searchLocal value means doSave has never stored options, so the filter is
	 * left untouched. Otherwise each option is copied only when the filter lacks it, so criteria
	 * already in the filter take precedence. new Boolean gives true only for the string "true"
	 * (ignoring case), so a key that was never stored reads as false.
	 */
	private void restoreFromPreferences(){
		
		IPreferenceStore store = Platform5000UI.getDefault().getUserPreferenceStore();
		 
		
		if(store.getString(OPTIONS+"searchLocal")==null ||"".equals(store.getString(OPTIONS+"searchLocal")) ){
			return;
		}
		
		if(filter.getCriteria("searchLocal")==null){
			filter.set(Criteria.eq("searchLocal", new Boolean(store.getString(OPTIONS+"searchLocal"))));
		}
		
		if(filter.getCriteria("searchOfertyNet")==null){
			filter.set(Criteria.eq("searchOfertyNet", new Boolean(store.getString(OPTIONS+"searchOfertyNet"))));
		}
		
		if(filter.getCriteria("searchMlsAgencja3000")==null){
			filter.set(Criteria.eq("searchMlsAgencja3000", new Boolean(store.getString(OPTIONS+"searchMlsAgencja3000"))));	
		}
		
		if(filter.getCriteria("searchArchive")==null){
			filter.set(Criteria.eq("searchArchive", new Boolean(store.getString(OPTIONS+"searchArchive"))));
		}
		
		if(filter.getCriteria("searchHiddeImported")==null){
			filter.set(Criteria.eq("searchHiddeImported", new Boolean(store.getString(OPTIONS+"searchHiddeImported"))));
		}
		
		if(filter.getCriteria("agencyIds")==null){
			String ids = store.getString(OPTIONS+"agencyIds");
			if(ids!=null&&ids.length()>0){
				// Parses the comma-joined string written by doSave, e.g. "3,7", back into Integer
				// ids; a result that is empty or null adds no criterion.
				Integer agencyIds[] = ArrayConvertUtils.intToInteger(ArrayConvertUtils.stringToNumberArray(ids, ","));
				if(agencyIds!=null&&agencyIds.length>0)
					filter.set(Criteria.in("agencyIds", agencyIds));
			}
		}
		
		
	}
	
	
	/**
	 * Returns early when a combo or its value is missing, e.g. if the listener fires before
	 * ofertyNetDateTo exists. If the start is after the end, the end is set to the start: a start
	 * on the 10th and an end on the 5th turn the end into the 10th.
	 */
	private void checkEndDate(DateChooserCombo dateFrom,DateChooserCombo dateTo ){
		if(dateFrom ==null || dateTo==null)
			return;
		if(dateFrom.getValue()==null || dateTo.getValue()==null)
			return;
		
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(dateFrom.getValue());
		
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(dateTo.getValue());
		
		if(startDate.getTime().after(endDate.getTime())){
			dateTo.setValue(startDate.getTime());
		}
	}
	
	/**
	 * Counterpart of checkEndDate that changes the start instead: an end on the 5th with a start
	 * on the 10th turns the start into the 5th.
	 */
	private void checkStartDate(DateChooserCombo dateFrom,DateChooserCombo dateTo ){
		if(dateFrom ==null || dateTo==null)
			return;
		if(dateFrom.getValue()==null || dateTo.getValue()==null)
			return;
		
		Calendar startDate = Calendar.getInstance();
		startDate.setTime(dateFrom.getValue());
		
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(dateTo.getValue());
		
		if(endDate.getTime().before(startDate.getTime())){
			dateFrom.setValue(endDate.getTime());
		}
	}
	
	/**
	 * Disposes the toolkit created in createTabControl, which owns it.
	 */
	public void dispose() {
		toolkit.dispose();
	}

	
	public boolean isShowTab(IEditorView editor) {
		return true;
	}

	/**
	 * Returns an error message, or null when the options are acceptable; it checks only that at
	 * least one source checkbox is selected.
	 */
	public String isValid() {
		if(!searchLocal.getSelection() && !searchOfertyNet.getSelection() && !searchMlsAgencja3000.getSelection()){
			return "Musisz wybrać przynajmniej jedno źródło ofert";
		}
 		
		return null;
	}
	
	
	/**
	 * Gives focus to the tab's container passed to createTabControl.
	 */
	public void setFocus() {
		parent.setFocus();
	}

	
	
}
