/*
 * Builds a form section that shows or edits one room or one tier (storey) across several locales,
 * backed by a map of RoomsDescription keyed by locale. The constructor calls createControls, which
 * builds either read-only value widgets or editable widgets, never both, then loads data through
 * updateForm. The tier flag is shared state: updateControls reads it to retitle the section and to
 * swap the type/area rows for the per-locale name rows. It is kept in step with the radio buttons,
 * the loaded data and what getRoomsDescription writes back. isValid and getErrorMessage report
 * missing names or descriptions, and isDeleted reports whether the user clicked the delete button.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import com.seldafen.platform3000.model.RoomsDescription;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;
import com.novocode.naf.swt.custom.Hyperlink;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

public class MRoomDescription extends MEditor {
	private IEditorView editor;
	private Composite parent;
	private List<Locale> availableLocale;
	/**
	 * Holds one entry per locale; kind, type and area are written the same into every entry, while
	 * name and description differ by locale. It stays null after the second constructor until
	 * getRoomsDescription builds it in edit mode.
	 */
	private Map<Locale, RoomsDescription> roomsDescription;
	private Section section;
	/**
	 * Both GridData objects are reused for many controls and are reapplied by
	 * updateControlVisibility when a row is shown again.
	 */
	private GridData gdLabel, gdText;
	
	private Label fKindLabel;
	private Button fTierButton;
	private Button fNotTierButton;
	
	private Hyperlink  fRoomTypeLabel;
	private Combo fRoomType;
	private Label fRoomAreaLabel;
	private Text fRoomArea;
	/**
	 * The editable maps and the read-only maps below are keyed by locale; only one of the two
	 * groups is filled, depending on readOnly.
	 */
	private Map<Locale, Label>  fRoomNameLabel = new HashMap<Locale, Label>();
	private Map<Locale, Text> fRoomName = new HashMap<Locale, Text>();
	private Map<Locale, Label>  fRoomDescLabel = new HashMap<Locale, Label>();
	private Map<Locale, Text> fRoomDesc = new HashMap<Locale, Text>();
	private Button fDeleteButton;
	
	private MReadOnlyLabel  fKindLabelRO;
	private MReadOnlyValue fKindRO;
	private MReadOnlyLabel  fRoomTypeLabelRO;
	private MReadOnlyValue fRoomTypeRO;
	private MReadOnlyLabel  fRoomAreaLabelRO;
	private MReadOnlyValue fRoomAreaRO;
	private Map<Locale, MReadOnlyLabel>  fRoomNameLabelRO = new HashMap<Locale, MReadOnlyLabel>();
	private Map<Locale, MReadOnlyValue> fRoomNameRO = new HashMap<Locale, MReadOnlyValue>();
	private Map<Locale, MReadOnlyLabel>  fRoomDescLabelRO = new HashMap<Locale, MReadOnlyLabel>();
	private Map<Locale, MReadOnlyValue> fRoomDescRO = new HashMap<Locale, MReadOnlyValue>();
	
	/**
	 * Becomes true only through the delete button and is never reset by this class.
	 */
	private Boolean deleted = false;
	
	/**
	 * The false default matches the "pomieszczenie" radio button, which starts selected.
	 */
	private boolean tier = false;
	private boolean readOnly = true;
	
	/**
	 * Holds the message from the last failing isValid call; a later successful call leaves it
	 * unchanged.
	 */
	private String errorMessage;

	
	public MRoomDescription(IEditorView editor, Composite parent, List<Locale> availableLocale, Map<Locale, RoomsDescription> roomsDescription, boolean readOnly) {
		super(parent);
		this.editor = editor;
		this.parent = parent;
		this.availableLocale = availableLocale;
		this.roomsDescription = roomsDescription;
		this.readOnly = readOnly;
				
		createControls(this);
	}
	
	/**
	 * Same as the first constructor but leaves roomsDescription null, so the form starts empty
	 * with tier false.
	 */
	public MRoomDescription(IEditorView editor, Composite parent, List<Locale> availableLocale, boolean readOnly) {
		super(parent);
		this.editor = editor;
		this.parent = parent;
		this.availableLocale = availableLocale;
		this.readOnly = readOnly;
				
		createControls(this);
	}
	
	@Override
	protected void createControls(Composite parent) {		
		// Labels get a fixed width hint of 120 in read-only mode and 130 in edit mode;
		// descriptions get a height hint of 64.
		gdLabel = GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).hint(isReadOnly() ? 120 : 130,SWT.DEFAULT).grab(false, false).create();			
		gdText = GridDataFactory.fillDefaults().hint(SWT.DEFAULT,64).grab(true, false).create();
		
		parent.setLayout(new GridLayout(1, false));
		
        section = editor.getToolkit().createFormSection(parent, "Dane pomieszczenia", 2, false, false);
        section.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        // Every row puts its label first and its value second, which is why the delete button
        // below spans 2 columns.
        Composite client = (Composite) section.getClient();
                               
        // Each block builds only one mode's widgets, so the other mode's fields stay null;
        // updateControls and updateControlVisibility skip nulls for this reason.
        if(isReadOnly()) {      
        	fKindLabelRO =  new MReadOnlyLabel (client, "Rodzaj:");    	         	
        	fKindLabelRO.setLayoutData(gdLabel);
        	fKindRO = new MReadOnlyValue(client);          
        } else {
        	fKindLabel = editor.getToolkit().createLabel(client,"Rodzaj:" , SWT.LEFT);         
        	fKindLabel.setLayoutData(gdLabel);
        	Composite tc = new Composite(client, SWT.NONE);
        	tc.setLayout(new GridLayout(2, false));
        	
        	fNotTierButton = editor.getToolkit().createButton(tc, "pomieszczenie", SWT.RADIO);    
        	fNotTierButton.setSelection(true);
        	
        	// The radio listeners only flip the tier flag and re-run updateControls; values typed
        	// into hidden fields stay in the widgets until getRoomsDescription drops them.
        	fNotTierButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    setTier(false);    
                    updateControls();
                }
            });
        	
        	fTierButton = editor.getToolkit().createButton(tc, "kondygnacja", SWT.RADIO);   
        	fTierButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {                	
                    setTier(true);    
                    updateControls();
                }
            });
        }                
      
        if(isReadOnly()) {  	
        	fRoomTypeLabelRO = new MReadOnlyLabel (client, "Typ pomieszczenia:");
        	fRoomTypeLabelRO.setLayoutData(gdLabel); 
        	fRoomTypeRO = new MReadOnlyValue(client);       	 
        } else {          	
        	// The dictionary id 44 must match the one passed to MFormUtils.getDictionaryValue in
        	// getRoomsDescription.
        	fRoomTypeLabel = editor.getToolkit().createDictionaryLink(client, 44);          	
        	fRoomTypeLabel.setLayoutData(gdLabel);       	
        	fRoomType = editor.getToolkit().createDictionaryCombo(client, 44);        	
        }
         
        if(isReadOnly()) {        	   	
        	fRoomAreaLabelRO = new MReadOnlyLabel (client, "Powierzchnia:");   
        	fRoomAreaLabelRO.setLayoutData(gdLabel); 
        	fRoomAreaRO = new MReadOnlyValue(client);   
        } else {
        	fRoomAreaLabel = editor.getToolkit().createLabel(client, "Powierzchnia:" , SWT.LEFT);
        	fRoomAreaLabel.setLayoutData(gdLabel);          
        	// updateControls hides this field's parent rather than the field itself.
        	fRoomArea = editor.getToolkit().createNumberField(client, "m\u00b2", 4);
        }
           
        // All name rows are built before all description rows, so the grid lists names first. With
        // locales pl and en the labels read "Nazwa (PL):" and "Nazwa (EN):"; with a single locale,
        // just "Nazwa:".
        for(Locale locale: availableLocale) {
        	createNameFiled(locale, client,  availableLocale.size() > 1 ? true: false);
        }      
      
        for(Locale locale: availableLocale) {      
        	createDescFiled(locale, client, availableLocale.size() > 1 ? true: false);
        }
                  
        if(!isReadOnly()) {
        	fDeleteButton = new Button(client, SWT.NONE);    
        	fDeleteButton.setText("Usu\u0144 pomieszczenie");
        	fDeleteButton.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
        	// The button only marks the section deleted and hides it; acting on isDeleted is left
        	// to the caller.
        	fDeleteButton.addSelectionListener(new SelectionAdapter() {
        		public void widgetSelected(SelectionEvent e) { 
        			setDeleted(true);
        		}
        	});
        }
        
        // Listeners are attached before the data is loaded, which is why updateForm saves and
        // restores the editor's dirty flag around filling the fields.
        addDirtyListener();
        updateForm();	        
	}
		
	/**
	 * Registers the label and the value widget under the locale, so updateForm, updateControls,
	 * isValid and getRoomsDescription can find them. A locale missing from availableLocale has no
	 * widgets, and lookups for it return null.
	 */
	private void createNameFiled(Locale locale, Composite client, boolean labelWithLocale) {
		String label = labelWithLocale ? "Nazwa" + " (" + locale.getLanguage().toUpperCase() + "):" : "Nazwa:";
		
		if(isReadOnly()) {   		
			MReadOnlyLabel l =  new MReadOnlyLabel (client, label);    	         	
	    	l.setLayoutData(gdLabel);
	    	fRoomNameLabelRO.put(locale, l);
        	
	    	MReadOnlyValue f = new MReadOnlyValue(client);
	    	fRoomNameRO.put(locale, f);
		} else {
			Label l = editor.getToolkit().createLabel(client, label , SWT.LEFT);
			 l.setLayoutData(gdLabel);    
			 fRoomNameLabel.put(locale, l);
			 
			 Text f = editor.getToolkit().createText(client,"", SWT.SINGLE); 			
			 fRoomName.put(locale, f);		
		}
	}
	
	private void createDescFiled(Locale locale, Composite client, boolean labelWithLocale) {
		String label = labelWithLocale ? "Opis" + " (" + locale.getLanguage().toUpperCase() + "):" : "Opis:";
		
		if(isReadOnly()) {   		
			MReadOnlyLabel l =  new MReadOnlyLabel (client, label);    	         	
	    	l.setLayoutData(gdLabel);
	    	fRoomDescLabelRO.put(locale, l);
        	
	    	MReadOnlyValue f = new MReadOnlyValue(client);
	    	fRoomDescRO.put(locale, f);
		} else {
			Label l = editor.getToolkit().createLabel(client, label , SWT.LEFT);
			 l.setLayoutData(gdLabel);    
			 fRoomDescLabel.put(locale, l);
			 
			 // Descriptions are multi-line; updateControlVisibility recognises them by the
			 // SWT.MULTI style bit and gives them gdText again.
			 Text f = editor.getToolkit().createText(client,"", SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			 f.setLayoutData(gdText);
			 fRoomDesc.put(locale, f);		
		}
	}
	
	
	private void addDirtyListener() {
		// Read-only mode has no editable controls; in edit mode the four controls in the array are
		// never null.
		if(isReadOnly()) return;
		
		for(Control c: new Control[] {fTierButton, fNotTierButton, fRoomType, fRoomArea}) {
			editor.setDirtyListener(c);
		}	
		
		for(Iterator<Map.Entry<Locale, Text>> it = fRoomName.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Locale, Text> pairs = it.next();
			editor.setDirtyListener(pairs.getValue());
		}
		
		for(Iterator<Map.Entry<Locale, Text>> it = fRoomDesc.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Locale, Text> pairs = it.next();
			editor.setDirtyListener(pairs.getValue());
		}
	}
	
	
	private void updateForm() {	
		super.update();
		
		// The final tier is applied to titles and visibility first, so that rows hidden below for
		// missing values stay hidden; also runs with tier false when there is no data.
		if(roomsDescription != null) {
			// In a HashMap the last entry visited decides the tier, though normally all locales
			// carry the same value.
			for(RoomsDescription roomDescription: roomsDescription.values()) {
				setTier(roomDescription.isTier());
			}
		}
		updateControls();
		
		if(roomsDescription != null) {
			for(Iterator<Map.Entry<Locale, RoomsDescription>> it = roomsDescription.entrySet().iterator(); it.hasNext(); ) {   
				Map.Entry<Locale, RoomsDescription> pairs = it.next();
				
				Locale locale = pairs.getKey();
				RoomsDescription roomDescription = pairs.getValue();
				 
				setTier(roomDescription.isTier());
				
				// These steps run after updateControls, so a row hidden here for a missing value
				// is not shown again until updateControls runs once more.
				if(isReadOnly()) {		        	
		        	fKindRO.setText(roomDescription.isTier().booleanValue() ? "kondygnacja" : "pomieszczenie");
		        	
		        	// For a tier only the name is filled; for a room only type and area, each row
		        	// being hidden when its value is null.
		        	if(roomDescription.isTier()) {
		        		if(roomDescription.getRoomName() != null && fRoomNameRO.get(locale) != null) {
		        			fRoomNameRO.get(locale).setText(roomDescription.getRoomName());
		        		} else {
		        			updateControlVisibility(new Control[]{fRoomNameLabelRO.get(locale),fRoomNameRO.get(locale)}, false);
		        		}		     
		        	} else {
		        		if(roomDescription.getRoomType() != null) {	   	        		 	        		
		        			fRoomTypeRO.setText(roomDescription.getRoomType().getValue());
		        		} else {
		        			updateControlVisibility(new Control[]{fRoomTypeLabelRO,fRoomTypeRO}, false);		        		
		        		}
		     
		        		if(roomDescription.getRoomArea() != null) {
		        			fRoomAreaRO.setText(roomDescription.getRoomArea() + " m\u00b2");
		        		} else {
		        			updateControlVisibility(new Control[]{fRoomAreaLabelRO,fRoomAreaRO}, false);		        		
		        		}
		        	}	  
		        	if(fRoomDescRO.get(locale) != null) {			        	
	        			fRoomDescRO.get(locale).setText(roomDescription.getRoomDescription() != null ? roomDescription.getRoomDescription() : "");
	        		}
		        	
				} else {	
					// Filling the fields can fire the listeners added in addDirtyListener; if the
					// editor was clean beforehand, it is reset to clean so that loading alone does
					// not count as an edit.
					Boolean dirty = editor.isDirty();
				
					fTierButton.setSelection(roomDescription.isTier());
					fNotTierButton.setSelection(!roomDescription.isTier()); 
					
					// Type and area are shared widgets, so they are rewritten once per locale with
					// the same values; the name is cleared for a room so stale text is not saved.
					if(roomDescription.isTier()) {
						MFormUtils.setDictionary(fRoomType, null);					
						MFormUtils.setText(fRoomArea,"");	
						if(fRoomName.get(locale) != null) {
							MFormUtils.setText(fRoomName.get(locale), roomDescription.getRoomName());
						}				
					} else {
						MFormUtils.setDictionary(fRoomType, roomDescription.getRoomType());						
						MFormUtils.setNumeric(fRoomArea, roomDescription.getRoomArea());		
						if(fRoomName.get(locale) != null) {
							MFormUtils.setText(fRoomName.get(locale), "");
						}							
					}
										
					if(fRoomDesc.get(locale) != null) {
						MFormUtils.setText(fRoomDesc.get(locale), roomDescription.getRoomDescription());						
					}
				
					if(!dirty)
						editor.setDirty(false);
				}
			}			
		}
		
		// Relayout so that rows hidden above give up their space.
		parent.layout(true);
	}
	
	private void updateControls() {
		// Only one mode's maps are filled, so the array length is the count for that mode. For
		// example, two locales in edit mode give 2 labels + 2 texts = 4.
		Control[] nameControls = new Control[fRoomNameLabel.size() + fRoomName.size() + fRoomNameLabelRO.size() + fRoomNameRO.size()];
		int i = 0;
		
		for(Iterator<Map.Entry<Locale, Label>> it = fRoomNameLabel.entrySet().iterator() ; it.hasNext();) {   
			Map.Entry<Locale, Label> pairs = it.next();			
			nameControls[i++] = pairs.getValue();
		}
		
		for(Iterator<Map.Entry<Locale, Text>> it = fRoomName.entrySet().iterator() ; it.hasNext();) {   
			Map.Entry<Locale, Text> pairs = it.next();			
			nameControls[i++] = pairs.getValue();
		}
		
		for(Iterator<Map.Entry<Locale, MReadOnlyLabel>> it = fRoomNameLabelRO.entrySet().iterator() ; it.hasNext();) {   
			Map.Entry<Locale, MReadOnlyLabel> pairs = it.next();			
			nameControls[i++] = pairs.getValue();
		}
		
		for(Iterator<Map.Entry<Locale, MReadOnlyValue>> it = fRoomNameRO.entrySet().iterator() ; it.hasNext();) {   
			Map.Entry<Locale, MReadOnlyValue> pairs = it.next();			
			nameControls[i++] = pairs.getValue();
		}
		
		
		// Tier mode shows the name rows and hides type and area; room mode does the reverse. The
		// section title and the delete button label follow the same flag.
		if(isTier()) {
			section.setText("Dane kondygnacji");
			if(fDeleteButton != null)
				fDeleteButton.setText("Usu\u0144 kondygnacj\u0119");
			
        	updateControlVisibility(new Control[]{fRoomTypeLabel,fRoomType,fRoomTypeLabelRO,fRoomTypeRO}, false);
        	updateControlVisibility(new Control[]{fRoomAreaLabel,fRoomAreaLabelRO,fRoomAreaRO}, false);
        	if(fRoomArea != null)
        		updateControlVisibility(new Control[]{fRoomArea.getParent()}, false);
        	updateControlVisibility(nameControls, true); 
		} else {
			section.setText("Dane pomieszczenia");
			if(fDeleteButton != null)
				fDeleteButton.setText("Usu\u0144 pomieszczenie");
			
        	updateControlVisibility(new Control[]{fRoomTypeLabel,fRoomType,fRoomTypeLabelRO,fRoomTypeRO}, true);
        	updateControlVisibility(new Control[]{fRoomAreaLabel,fRoomAreaLabelRO,fRoomAreaRO}, true);
        	if(fRoomArea != null)
        		updateControlVisibility(new Control[]{fRoomArea.getParent()}, true);
        	updateControlVisibility(nameControls, false); 
		}
		
		parent.layout(true);
	}
	
	/**
	 * Hiding sets exclude so the GridLayout gives the row no space. Showing has to replace that
	 * excluded GridData: labels and hyperlinks get gdLabel, multi-line texts get gdText, and any
	 * other control is filled and grabs horizontal space.
	 */
	private void updateControlVisibility(Control[] controls, boolean visible) {		
		for (Control control : controls) {
			if(control != null) {
				if(visible) {		
					control.setVisible(true);
					if(control instanceof MReadOnlyLabel || control instanceof Label || control instanceof Hyperlink) {
						control.setLayoutData(gdLabel);
					} else if (control instanceof Text && (control.getStyle() & SWT.MULTI) > 0) {
						control.setLayoutData(gdText);
					} else {
						control.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
					}			
				} else {
					control.setVisible(false);
					control.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
				}	
			}
		}
	}
		
	/**
	 * Returns on the first failure: in tier mode every locale needs a name, and in both modes
	 * every locale needs a description. The error message names a tier or a room according to the
	 * current flag.
	 */
	@Override
	public boolean isValid() {	
		if(isReadOnly()) {
			return true;	
		} else {		
			if(isTier()) {
				for(Iterator<Map.Entry<Locale, Text>> it = fRoomName.entrySet().iterator();it.hasNext();) {
					Map.Entry<Locale, Text> pairs = it.next();
					Text field = pairs.getValue();
					if (PlatformValidator.isEmpty(field.getText())) {
						setErrorMessage("Brak nazwy kondygnacji!");	
						return false;
					}	            
				} 
			}
			
			for(Iterator<Map.Entry<Locale, Text>> it = fRoomDesc.entrySet().iterator();it.hasNext();) {
				Map.Entry<Locale, Text> pairs = it.next();
				Text field = pairs.getValue();
				if (PlatformValidator.isEmpty(field.getText())) {
					if(isTier()) {
						setErrorMessage("Brak opisu kondygnacji!");	
					} else {
						setErrorMessage("Brak opisu pomieszczenia!");	
					}
					return false;
				}	            
			} 
				
			return true;
		}
	}	
	
	/**
	 * In read-only mode the map is returned untouched and may be null. In edit mode the form's
	 * values are written into every entry and the same map object is returned.
	 */
	public Map<Locale, RoomsDescription> getRoomsDescription() {
		if(!isReadOnly()) {
			if(roomsDescription == null) {
				roomsDescription = new HashMap<Locale, RoomsDescription>();
				
				for(Locale locale: availableLocale) {
					roomsDescription.put(locale, new RoomsDescription());
				}			
			}
			// a locale added since the rooms were saved gets its entry, so its fields are kept
			for(Locale locale: availableLocale) {
				if(!roomsDescription.containsKey(locale)) {
					roomsDescription.put(locale, new RoomsDescription());
				}
			}
				
			for(Iterator<Map.Entry<Locale, RoomsDescription>> it = roomsDescription.entrySet().iterator(); it.hasNext(); ) {   
				Map.Entry<Locale, RoomsDescription> pairs = it.next();
				
				Locale locale = pairs.getKey();
				RoomsDescription roomDescription = pairs.getValue();
				
				// An entry whose locale has no widgets keeps its stored name and description;
				// kind, type and area are still overwritten from the shared widgets.
				roomDescription.setTier(isTier());
				roomDescription.setRoomDescription(fRoomDesc.get(locale) != null ? MFormUtils.getValue(fRoomDesc.get(locale)) : roomDescription.getRoomDescription());
				
				// A tier drops type and area and keeps the name; a room stores type and area and
				// clears the name, matching what updateForm shows for each kind.
				if(isTier()) {
					roomDescription.setRoomType(null);
					roomDescription.setRoomArea(null);
					roomDescription.setRoomName(fRoomName.get(locale) != null ? MFormUtils.getValue(fRoomName.get(locale)) : roomDescription.getRoomName());
				} else {
					roomDescription.setRoomType(MFormUtils.getDictionaryValue(fRoomType, 44));
					roomDescription.setRoomArea(MFormUtils.getFloat(fRoomArea));
					roomDescription.setRoomName(null);
				}
			}
		}
		
		return roomsDescription;
	}
	
	
	/**
	 * The flag is set from the radio buttons and from the loaded data, and read by updateControls,
	 * isValid and getRoomsDescription.
	 */
	private boolean isTier() {
		return tier;
	}
	
	private void setTier(boolean tier) {
		this.tier = tier;			
	}
	
	public Boolean isDeleted() {
		return deleted;
	}
	
	/**
	 * The editor is marked dirty for any value passed in, but the section is hidden and excluded
	 * from layout only when the value is true.
	 */
	private void setDeleted(Boolean deleted) {
		this.deleted = deleted;
		
		if(deleted) {
			section.setVisible(false);
			section.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		}				
		editor.setDirty(true);	
		parent.layout(true);
	}
	
	/**
	 * Meaningful only after isValid has returned false.
	 */
	public String getErrorMessage() {		
		return errorMessage;
	}
	
	private void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	private boolean isReadOnly() {
		return readOnly;
	}
	
}
