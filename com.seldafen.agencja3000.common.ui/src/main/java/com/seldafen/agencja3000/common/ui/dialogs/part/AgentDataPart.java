/*
 * Builds an editor tab with a form for the Agent held by the editor, fills it from that agent,
 * checks the input and writes the values back. createTabControl must run first: it stores the
 * editor and toolkit, builds five titled sections, loads the agent's values, assigns grid data to
 * the labels and text fields, and then places the sections in two columns. isValid reports the
 * first failing rule and focuses that field, and doSave copies every field back onto the agent. A
 * license number and a broker exclude each other, and this rule is kept by the two modify
 * listeners, by the loading code and by doSave.
 */
package com.seldafen.agencja3000.common.ui.dialogs.part;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.validators.PlatformValidator;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.forms.MAgentField;
import com.seldafen.platform3000.rcp.toolkit.forms.MCheckBox;
import com.seldafen.platform3000.rcp.toolkit.forms.MDepartmentField;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormToolkit;
import com.seldafen.platform3000.rcp.toolkit.forms.PhoneNumberOnlyHandler;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorTab;
import com.seldafen.platform3000.rcp.toolkit.interfaces.IEditorView;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Section;

public class AgentDataPart implements IEditorTab{
	
	
	/**
	 * Set by createTabControl; getAgent reads the agent through it, so it must be set before any
	 * load, check or save.
	 */
	private IEditorView editor;
	
	private Composite parent;
	
	private MFormToolkit toolkit;
	
	private Text nameField;
	
	private Text surnameField;
	
	private Text emailField;
	
	private Text personPositionField;
	
	private Text highlightCountField;
	
	/**
	 * Created only when the agency has at least one department, so it can stay null and every
	 * later use checks for that.
	 */
	private MDepartmentField departmentField;
	
	private Text phoneField;
	
	private Text extensionLineField;
	
	private Text mobilePhoneField;
	
	private Text roomNrField;
	
	private DateChooserCombo employmentDateField;
	
	private DateChooserCombo employmentEndDateField;
	
	private Text educationField;
	
	private Text notesField;
	
	
	private Text postCodeField;
	
	private Text cityField;
	
	private Text streetField;
	
	private Text streetNrField;
	
	private Text apartmentNrField;
	
	
	private Text licenseNoField;
	
	/**
	 * A non-empty license number clears and disables this field, and choosing a broker blanks and
	 * disables the license field.
	 */
	private MAgentField brokerField;
	
	private Text mlsLokumnetIdField;
	

	@Override
	public boolean isShowTab(IEditorView editor) {
		// The tab is shown for every editor, whatever it holds.
		return true;
	}

	@Override
	public void createTabControl(IEditorView editor, Composite parent) {
		this.editor=editor;
		this.parent=parent;
		// getToolkit returns this field, so it has to be stored before any widget below is
		// created.
		this.toolkit=editor.getToolkit();
		parent.setLayout(new FillLayout());
		Composite client = getToolkit().createComposite(parent);
		// This plain layout is replaced further down by a FormLayout with margins and spacing,
		// once all sections are filled.
		client.setLayout(new FormLayout());
		Section sectionData = getToolkit().createSection(client,ExpandableComposite.TITLE_BAR);
		sectionData.setText("Dane agenta");
		Section sectionNotes= getToolkit().createSection(client,ExpandableComposite.TITLE_BAR);
		sectionNotes.setText("Notatki");
		Section sectionContact=getToolkit().createSection(client,ExpandableComposite.TITLE_BAR);
		sectionContact.setText("Dane kontaktowe");
		Section sectionAdress=getToolkit().createSection(client,ExpandableComposite.TITLE_BAR);
		sectionAdress.setText("Adres");
		Section sectionLicence=getToolkit().createSection(client,ExpandableComposite.TITLE_BAR);
		sectionLicence.setText("Dane pośrednika");
		
		
		// client2 is reused as the inner composite of each section in turn; the two-column grid
		// puts each label beside its input.
		Composite client2 = getToolkit().createComposite(sectionData);
		sectionData.setClient(client2);
		client2.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5,5).create());
		getToolkit().createLabel(client2,"Imię*:");
		nameField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Nazwisko*:");
		surnameField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Email*:");
		emailField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Stanowisko:");
		personPositionField =getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Liczba wyróżnień:");
		// The initial 0 is overwritten when the agent's count is loaded further down.
		highlightCountField = getToolkit().createNumberField(client2, 0);
		// With a null or empty department list neither the label nor the field is created, leaving
		// departmentField null.
		if(Platform5000UI.getDefault().getAgencyData().getDepartments()!=null && Platform5000UI.getDefault().getAgencyData().getDepartments().size()>0){
			getToolkit().createLabel(client2, "Filia:");
			departmentField= new MDepartmentField(client2, SWT.FLAT|SWT.BORDER,true);
		}
	
		
		client2 = getToolkit().createComposite(sectionContact);
		sectionContact.setClient(client2);
		client2.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5,5).create());
		
		
		getToolkit().createLabel(client2,"Telefon:");
	    phoneField = getToolkit().createText(client2, "");
	    phoneField.addKeyListener(new PhoneNumberOnlyHandler());
	    
	    getToolkit().createLabel(client2,"Wewnętrzny:");
	    extensionLineField = getToolkit().createText(client2, "");
	    extensionLineField.addKeyListener(new PhoneNumberOnlyHandler());
	    
	    getToolkit().createLabel(client2,"Komórka:");
	    mobilePhoneField = getToolkit().createText(client2, "");
	    mobilePhoneField.addKeyListener(new PhoneNumberOnlyHandler());
	    
	    getToolkit().createLabel(client2,"Pokój:");
	    roomNrField = getToolkit().createText(client2, "");
	    
	    getToolkit().createLabel(client2,"Zatrudniony od:");
	    employmentDateField = getToolkit().createDateCombo(client2);
	    
	    getToolkit().createLabel(client2,"Zatrudniony do:");
	    employmentEndDateField = getToolkit().createDateCombo(client2);
	    
	    getToolkit().createLabel(client2,"Wykształcenie:");
	    educationField = getToolkit().createText(client2,"");
	    
	    client2 = getToolkit().createComposite(sectionNotes);
		sectionNotes.setClient(client2);
		client2.setLayout(GridLayoutFactory.fillDefaults().numColumns(1).margins(5,5).create());
		
		// The MULTI style is what makes layoutControls give this field a 100-pixel height hint.
		notesField = getToolkit().createText(client2,"",SWT.MULTI|SWT.V_SCROLL);
		
		client2 = getToolkit().createComposite(sectionAdress);
		sectionAdress.setClient(client2);
		client2.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5,5).create());
		
		
		getToolkit().createLabel(client2,"Kod pocztowy:");
		postCodeField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Miasto:");
		cityField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Ulica:");
		streetField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Numer domu:");
		streetNrField = getToolkit().createText(client2,"");
		getToolkit().createLabel(client2,"Numer mieszkania:");
		apartmentNrField = getToolkit().createText(client2,"");
		
		client2 = getToolkit().createComposite(sectionLicence);
		sectionLicence.setClient(client2);
		client2.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5,5).create());
		
		getToolkit().createLabel(client2,"Numer licencji:");
		licenseNoField = getToolkit().createText(client2,"");
		// Registered before brokerField exists; it runs only on later text changes, and by then
		// brokerField has been created. Non-empty text drops any chosen broker and locks the
		// broker field, while empty text unlocks it but does not restore a broker.
		licenseNoField.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				if(licenseNoField.getText()!=null && !"".equals(licenseNoField.getText())){
					brokerField.setAgent(null);
					brokerField.setEnabled(false);
				}
				else{
					brokerField.setEnabled(true);
				}
				
			}
			
		});
		
		getToolkit().createLabel(client2,"Pośrednik:");
		brokerField= new MAgentField(client2, SWT.FLAT|SWT.BORDER,true);
		brokerField.setBrokerOnly(true);
		// Picking a broker blanks and locks the license field. Blanking fires the license
		// listener, which sees empty text and only re-enables the broker field, so the chosen
		// broker stays.
		brokerField.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				if(brokerField.getAgent()!=null){
					licenseNoField.setText("");
					licenseNoField.setEnabled(false);
				}
				else{
					licenseNoField.setEnabled(true);
				}
				
			}
			
		});
		
		getToolkit().createLabel(client2, "Id MLS Lokumnet:");
		mlsLokumnetIdField = getToolkit().createText(client2,"");
		
		
		// Null values are skipped, so those fields keep the empty text they were created with.
		if(this.getAgent().getName()!=null){
			nameField.setText(this.getAgent().getName());
		}
		if(this.getAgent().getSurname()!=null){
			surnameField.setText(this.getAgent().getSurname());
		}
		if(this.getAgent().getEmail()!=null){
			emailField.setText(this.getAgent().getEmail());
		}
		if(this.getAgent().getPersonPosition()!=null){
			personPositionField.setText(this.getAgent().getPersonPosition());
		}
		// Written without a null check and turned into text by concatenation, for example 3
		// becomes "3", which doSave parses back.
		highlightCountField.setText(this.getAgent().getHighlightCount()+"");
		
		// A department is shown only when the agent has one and the field was created.
		if(this.getAgent().getAgencyDepartment()!=null && this.departmentField!=null)
			this.departmentField.setDepartment(this.getAgent().getAgencyDepartment());
		
		if(this.getAgent().getPhone()!=null){
			phoneField.setText(this.getAgent().getPhone());
		}
		if(this.getAgent().getExtensionLine()!=null){
			extensionLineField.setText(this.getAgent().getExtensionLine());
		}
		if(this.getAgent().getMobile()!=null){
			mobilePhoneField.setText(this.getAgent().getMobile());
		}
		if(this.getAgent().getRoom()!=null){
			roomNrField.setText(this.getAgent().getRoom());
		}
		
		if(this.getAgent().getEmploymentDate()!=null){
			employmentDateField.setValue(this.getAgent().getEmploymentDate());
		}
		if(this.getAgent().getEmploymentEndDate()!=null){
			employmentEndDateField.setValue(this.getAgent().getEmploymentEndDate());
		}
		if(this.getAgent().getEducation()!=null){
			educationField.setText(this.getAgent().getEducation());
		}
		
		if(this.getAgent().getNotes()!=null){
			notesField.setText(this.getAgent().getNotes());
		}
		
		if(this.getAgent().getPostalCode()!=null){
			postCodeField.setText(this.getAgent().getPostalCode());
		}
		if(this.getAgent().getStreet()!=null){
			streetField.setText(this.getAgent().getStreet());
	    }
		if(this.getAgent().getStreetNr()!=null){
			streetNrField.setText(this.getAgent().getStreetNr());
		}
		if(this.getAgent().getApartmentNr()!=null){
			apartmentNrField.setText(this.getAgent().getApartmentNr());
		}
		if(this.getAgent().getCity()!=null){
			cityField.setText(this.getAgent().getCity());
		}
		
		// The license wins: an agent with license "X1" and a broker shows "X1" and no broker, with
		// the broker field locked. With no license but a broker, the license field is blanked and
		// locked. With neither, both fields stay enabled.
		if(this.getAgent().getLicense()!=null && !"".equals(this.getAgent().getLicense())){
		   licenseNoField.setText(this.getAgent().getLicense());
		   licenseNoField.setEnabled(true);
		   brokerField.setAgent(null);
		   brokerField.setEnabled(false);
		}
		else if(this.getAgent().getBroker()!=null){
			licenseNoField.setText("");
			licenseNoField.setEnabled(false);
			brokerField.setAgent(this.getAgent().getBroker());
			brokerField.setEnabled(true);
		}
		if(this.getAgent().getMlsLokumnetAgentId()!=null){
			mlsLokumnetIdField.setText(this.getAgent().getMlsLokumnetAgentId());
		}
		// getClient().getParent() is the section itself, so the walk starts at the section and
		// recurses into its client composite.
		layoutControls(sectionData.getClient().getParent());
		layoutControls(sectionNotes.getClient().getParent());
		layoutControls(sectionContact.getClient().getParent());
		layoutControls(sectionAdress.getClient().getParent());
		layoutControls(sectionLicence.getClient().getParent());
		
		
		// This second layout on client replaces the plain one set earlier and adds a 5-pixel
		// margin and 7-pixel spacing between attached sections.
		FormLayout fl= new FormLayout();
		fl.marginRight=5;
		fl.marginLeft=5;
		fl.marginTop=5;
		fl.spacing=7;
		
		client.setLayout(fl);
		
		// Data fills the left half, 0 to 50 percent; Notes starts at Data's right edge and runs to
		// 100 percent. Contact sits below Data on the left, Address below Notes on the right, and
		// the license section below Address.
		FormData fd = new FormData();
		fd.left=new FormAttachment(0,0);
		fd.top = new FormAttachment(0, 0);
		fd.right=new FormAttachment(50,0);
		sectionData.setLayoutData(fd);
		
		
		fd = new FormData();
		fd.left=new FormAttachment(sectionData,0);
		fd.top = new FormAttachment(0, 0);
		fd.right=new FormAttachment(100,0);
		sectionNotes.setLayoutData(fd);
		
		fd = new FormData();
		fd.left=new FormAttachment(0,0);
		fd.top = new FormAttachment(sectionData, 0);
		fd.right=new FormAttachment(50,0);
		sectionContact.setLayoutData(fd);
		
		fd = new FormData();
		fd.left=new FormAttachment(sectionData,0);
		fd.top = new FormAttachment(sectionNotes, 0);
		fd.right=new FormAttachment(100,0);
		sectionAdress.setLayoutData(fd);
		//sectionLicence
		fd = new FormData();
		fd.left=new FormAttachment(sectionData,0);
		fd.top = new FormAttachment(sectionAdress, 0);
		fd.right=new FormAttachment(100,0);
		sectionLicence.setLayoutData(fd);
		
		
		
		
		
		
		// Adapting the parent applies the toolkit's styling to it, and layout(true) then
		// recomputes sizes with the new layout data.
		getToolkit().adapt(parent);
		parent.layout(true);
		
	}
	

	

	//Assign grid layout data to labels and text fields, recursing into nested composites
	private void layoutControls(Composite client){
		// Labels get a fixed 130-pixel width hint so the values line up; texts grab the spare
		// horizontal space.
		for(Control ctrl:client.getChildren()){
			
			// MCheckBox is a Composite that is not walked, so the controls inside it get no grid
			// data here.
			if(ctrl instanceof Composite && !(ctrl instanceof MCheckBox)){
				layoutControls(((Composite)ctrl));
			}
			else if(ctrl instanceof Label){
				ctrl.setLayoutData(GridDataFactory.fillDefaults().hint(130, SWT.DEFAULT).create());
			}
			else if(ctrl instanceof Text){
				
				
				// A bitwise test of the style mask: only multi-line texts get the fixed 100-pixel
				// height.
				if((ctrl.getStyle() & SWT.MULTI )!=0){
					ctrl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT,100).create());
				}else{
					ctrl.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
				}
				
			}
			
		}
	}


	public Agent getAgent(){
		// Nothing is cached: each call asks the editor for its object under the default locale and
		// casts it to Agent, so every getter and setter in this class reaches the editor's current
		// object.
		return (Agent)this.getEditor().getObject(Platform5000UI.getDefaultLocale());
	}

	public IEditorView getEditor() {
		return editor;
	}

	public Composite getParent() {
		return parent;
	}


	public MFormToolkit getToolkit() {
		return toolkit;
	}
	
	/**
	 * Nothing receives focus when the tab is activated.
	 */
	public void setFocus(){
	}


	/**
	 * Every field is written back, including empty ones, which are stored as empty strings and not
	 * as null. Integer.parseInt throws NumberFormatException for text such as "2a", so isValid
	 * should pass before this runs.
	 */
	public void doSave() {
		this.getAgent().setName(this.nameField.getText());
		this.getAgent().setSurname(this.surnameField.getText());
		this.getAgent().setEmail(this.emailField.getText());
		this.getAgent().setPersonPosition(this.personPositionField.getText());
		this.getAgent().setHighlightCount(Integer.parseInt(this.highlightCountField.getText()));
		// When the department field was never created, or nothing is chosen in it, the agent's
		// department is cleared.
		if(this.departmentField!=null && this.departmentField.getDepartment()!=null)
			this.getAgent().setAgencyDepartment(this.departmentField.getDepartment());
		else
			this.getAgent().setAgencyDepartment(null);
		this.getAgent().setPhone(this.phoneField.getText());
		this.getAgent().setExtensionLine(this.extensionLineField.getText());
		this.getAgent().setMobile(this.mobilePhoneField.getText());
		this.getAgent().setRoom(this.roomNrField.getText());
		this.getAgent().setEmploymentDate(this.employmentDateField.getValue());
		this.getAgent().setEmploymentEndDate(this.employmentEndDateField.getValue());
		this.getAgent().setEducation(this.educationField.getText());
		this.getAgent().setNotes(this.notesField.getText());
		this.getAgent().setPostalCode(this.postCodeField.getText());
		this.getAgent().setStreet(this.streetField.getText());
		this.getAgent().setCity(this.cityField.getText());
		this.getAgent().setStreetNr(this.streetNrField.getText());
		this.getAgent().setApartmentNr(this.apartmentNrField.getText());
		// The license text is always stored, even when empty; the broker is then set according to
		// that same text.
		this.getAgent().setLicense(this.licenseNoField.getText());
		
		// The same rule as on screen: a non-empty license drops the broker, otherwise whatever
		// broker is chosen is stored, possibly null.
		if(licenseNoField.getText()!=null && !"".equals(licenseNoField.getText())){
			getAgent().setBroker(null);
		}else{
			getAgent().setBroker(brokerField.getAgent());
		}
		this.getAgent().setMlsLokumnetAgentId(this.mlsLokumnetIdField.getText());
		
	}


	@Override
	public String isValid() {
		if(PlatformValidator.isEmpty(this.nameField.getText())){
			nameField.setFocus();
			return "Pole \"Imię\" nie może być puste!";
		}else if(PlatformValidator.isEmpty(this.surnameField.getText())){
			surnameField.setFocus();
			return "Pole \"Nazwisko\" nie może być puste!";
		}else if(PlatformValidator.isEmpty(this.emailField.getText())){
			emailField.setFocus();
			return "Pole \"Email\" nie może być puste!";
		}else if(!PlatformValidator.isValidEmail(this.emailField.getText())){
			emailField.setFocus();
			return "Nieprawidłowy adres email!";
		}else if(getAgent().equals(brokerField.getAgent())){
			return "Nie można ustawić edytowanego agenta jako pośrednika!";
		}else{
			// Reached only when every earlier check passed; the parsed number is discarded,
			// because this call only proves that the text is a whole number.
			try{
				Integer.parseInt(this.highlightCountField.getText());
			}catch(NumberFormatException e){
				highlightCountField.setFocus();
				return "Liczba ofert wyróżnionych musi być liczbą całkowitą!";
			}
		}
		return null;
	}





	/**
	 * Nothing is released here.
	 */
	@Override
	public void dispose() {
		
		
	}

}
