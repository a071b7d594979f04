/*
 * Edits an existing DictionaryValue or adds a new one to a given dictionary, writing the result
 * into the value object passed to the constructor rather than saving it. createDialogArea loads
 * the dictionary's values through the IDictionaryManager, lists only the canonical ones in a
 * read-only combo and remembers each one's id by its text. okPressed then copies the typed text
 * and the chosen canonical id into the value. Edit mode applies when the value and its text are
 * non-null, which switches both the shell text and the title.
 */
package com.seldafen.platform3000.rcp.toolkit.dialogs;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DictionaryValueEditDialog extends TitleAreaDialog {

  protected final Log log = LogFactory.getLog(getClass());
  
  private DictionaryValue value;
  private Dictionary dictionary;
  
  private Text valueText;
  private Combo canonicalValue;
  /**
   * Maps a canonical value's text to its id for okPressed; if two canonical values share the same
   * text, the combo lists both but the map keeps the id of the later one.
   */
  private Map<String, Integer> canonicalValuesMap = new HashMap<String, Integer>();
  
  private IDictionaryManager service = null; 

  public DictionaryValueEditDialog(Shell parent, IDictionaryManager service, Dictionary dictionary, DictionaryValue value) {
    super(parent);
    this.value = value;
    this.dictionary = dictionary;
    this.service = service;
  }
  
  public Combo getCanonicalValue() {
    return canonicalValue;
  }

  public void setCanonicalValue(Combo canonicalValue) {
    this.canonicalValue = canonicalValue;
  }

  public Dictionary getDictionary() {
    return dictionary;
  }

  public void setDictionary(Dictionary dictionary) {
    this.dictionary = dictionary;
  }

  public DictionaryValue getValue() {
    return value;
  }

  public void setValue(DictionaryValue value) {
    this.value = value;
  }

  public Text getValueText() {
    return valueText;
  }
  
  protected IDictionaryManager getService() {
    return service;
  }

  public void create() {
    super.create();
    
    setTitleImage(Platform5000UI.createImage(getShell(), "images/edit_title.png"));
    
    getShell().pack();
  }
  
  
  
  protected Control createDialogArea(Composite parent) {
    Composite c = (Composite)super.createDialogArea(parent);
    Composite client = new Composite(c, SWT.NONE);
    client.setLayout(new GridLayout(2, false));
    client.setLayoutData(new GridData(GridData.FILL_BOTH));

    
    if(value!=null && value.getValue()!=null)
      setTitle("Edycja warto\u015bci s\u0142ownikowej");
    else
      setTitle("Dodanie nowej warto\u015bci s\u0142ownikowej");

    
    GridData gd;
    Label label = new Label(client, SWT.NONE);
    label.setText("Warto\u015b\u0107: ");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=100;
    label.setLayoutData(gd);
    
    valueText = new Text(client, SWT.BORDER | SWT.FLAT);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=150;
    valueText.setLayoutData(gd);
    
    label = new Label(client, SWT.NONE);
    label.setText("Warto\u015b\u0107 kanoniczna: ");
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=150;
    label.setLayoutData(gd);
    canonicalValue = new Combo(client, SWT.READ_ONLY);
    gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.widthHint=150;
    canonicalValue.setLayoutData(gd);
    
    
    try {
      List<DictionaryValue> valueList = service.getDictionaryValues(dictionary);
      // The loop variable shadows the field value: inside the loop it is each list entry, after
      // the loop it is the dialog's own value again.
      for(DictionaryValue value : valueList) {
	if(value.isCanonical()) {
	  canonicalValuesMap.put(value.getValue(), value.getId());
	  canonicalValue.add(value.getValue());
	}
      }
    } catch (PlatformDataException e) {
      log.warn("Nie mog\u0119 pobra\u0107 warto\u015bci s\u0142ownikowych!");
    }
    
    //obsługa wartości kanonicznych
    
    if(value!=null && value.getValue()!=null) {
      valueText.setText(value.getValue());
      // On a read-only combo setText selects the matching loaded entry and has no effect when no
      // entry matches.
      if(value.getCanonicalValue()!=null)
	canonicalValue.setText(value.getCanonicalValue());
    }
    
    client.layout(true);
    
    return client;
  }
  
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    
    if(value!=null && value.getValue()!=null)
      newShell.setText("Edycja warto\u015bci s\u0142ownikowej");
    else
      newShell.setText("Nowa warto\u015b\u0107 s\u0142ownikowa");
  }
  
  
  /**
   * With empty text the checks and writes are skipped and the dialog closes with OK, leaving the
   * value as it was. Otherwise a canonical entry must be selected, and value must be non-null
   * because its setters are called here.
   */
  protected void okPressed() {
    if(valueText.getText()!=null
	&&
	valueText.getText().length()>0) {
      if("".equals(canonicalValue.getText().trim())) {
	MessageDialog.openError(getShell(), "B\u0142\u0105d", "Musisz wybra\u0107 jedn\u0105 z warto\u015bci kanonicznych, kt\u00f3ra odpowiada dodawanej przez ciebie warto\u015bci!");
	return;
      }
      // The text is written only after the canonical check passes, so a dialog left open and then
      // cancelled leaves the value object unchanged.
      value.setValue(valueText.getText());
      // The id comes from the map filled in createDialogArea; only a positive id is written, so an
      // id of 0 or below keeps the value's previous canonical id.
      int canonicalid = canonicalValuesMap.get(canonicalValue.getText());
      if(canonicalid>0)
	value.setCanonicalId(canonicalid);
          
    }
    super.okPressed();
  }

}
