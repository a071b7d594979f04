/*
 * Keeps a combo's items in step with one dictionary. When a DictionaryChanged event names a
 * dictionary with the same id, the combo is refilled later on the display thread from the
 * dictionary manager service. The typed text is kept if it is still one of the items. The listener
 * removes itself from the platform UI when the combo is disposed.
 */
package com.seldafen.platform3000.rcp.toolkit.listeners;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.events.DictionaryChanged;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;

public class DictionaryChangedComboListener extends DictionaryChangeListener {
	
	protected final Log log = LogFactory.getLog(getClass());
	private Combo combo;
	private Dictionary dictionary;

	public DictionaryChangedComboListener(Combo combo, Dictionary dictionary) {
		super();
		this.combo = combo;
		this.dictionary = dictionary;
		
		// Ties the listener's lifetime to the widget, so events stop reaching a disposed combo.
		this.combo.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {				
				Platform5000UI.getDefault().removePlatformEventListener(DictionaryChangedComboListener.this);
			}
		});
	}

	@Override
	public void onDictionaryChange(DictionaryChanged event) {
		if(event.getDictionary()==null)return;
		if(dictionary==null)return;
		if(combo == null) return;		
		
		if(dictionary.getId()==event.getDictionary().getId()){

					// The refresh runs later through asyncExec, so the combo may already be
					// disposed when it runs; run checks that first.
					Display.getCurrent().asyncExec(new Runnable() {
						
						public void run() {
							if(combo.isDisposed()) return;
							try {
								String actualItem = combo.getText();
								// The values are fetched before removeAll runs, so a
								// PlatformDataException leaves the old items in place and only
								// logs.
								List<DictionaryValue> items = Platform5000UI.getDefault().getDictionaryManagerService().getDictionaryValues(dictionary);
								combo.removeAll();
										
								for(DictionaryValue value : items){
									combo.add(value.getValue());
								}	
								
								// keep the previous selection if it is still among the reloaded values
								if(combo.indexOf(actualItem) != -1){
									combo.setText(actualItem);
								}else{
									combo.setText("");
								}
								
							} catch (PlatformDataException e) {
								log.error("Nie mogę pobrać wartości słownikowych: " + dictionary.getName(), e);
							}
						}
					});
		}
	}
	
	

	
}
