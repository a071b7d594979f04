/*
 * Text filter that turns typed text into a Criteria for its field and shows an existing Criteria
 * as text. In read-only mode only an MReadOnlyValue label is built; otherwise a Text box is built,
 * and its modify events run update() and then fireModifyEvent(). fillFilter() raises the lock flag
 * while it writes, so update() does not parse the text that fillFilter() itself sets.
 */
package com.seldafen.platform3000.rcp.toolkit.forms.filters;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.utils.ArrayConvertUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MFormUtils;
import com.seldafen.platform3000.rcp.toolkit.forms.MReadOnlyValue;

import java.util.ArrayList;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextSearchField extends FilterFieldBase implements ModifyListener {
	
	private MReadOnlyValue fTextRO;
	
	private Text fText;
	
	private boolean lock;
	
	public TextSearchField(Composite parent, Field field) {
		super(parent, field);
	}
	
	public TextSearchField(Composite parent, Field field, int style) {
		super(parent, field, style);
	}
	
	public TextSearchField(Composite parent, Field field, int style, boolean readOnly) {
		super(parent, field, style, readOnly);
	}

	@Override
	protected void createFilter(Composite parent) {
		
		if(isReadOnly()) {

			fTextRO = new MReadOnlyValue(parent);
			
			fillFilter();
			
		} else {

			fText = MFormUtils.getToolkit().createText(parent, null, SWT.NONE);

			fText.setLayoutData(GridDataFactory.fillDefaults().hint(70, -1).grab(true, false).create());
			
			fillFilter();
			
			// The listener is added after the first fillFilter(), so the initial text triggers
			// neither update() nor fireModifyEvent().
			fText.addModifyListener(this);
			
		}

	}

	public void fillFilter() {
	
		lock = true;
		
		if(getCriteria() == null) {
			
			if(isReadOnly()) {
				fTextRO.setText("");
			} else {
				fText.setText("");
			}
			
			lock = false;
			return;
		}
		
		// True when the relation has any of the LIKE, EQUALS or IN bits and there is a value or an
		// item list; otherwise the control's text stays as it was.
		boolean setValue = 
			((getCriteria().getRelation() & (Criteria.LIKE | Criteria.EQUALS | Criteria.IN)) > 0) 
			&
			(getCriteria().getValue() != null || getCriteria().getItems() != null);

		if(setValue) {
			
			String val = null;
			
			// IN criteria are shown as their items joined with ", ". For example, items a and b
			// give "a, b", which update() later splits back on the commas.
			if((getCriteria().getRelation() & Criteria.IN) > 0) {
				
				val = ArrayConvertUtils.arrayToString(getCriteria().getItems(), ", ");
				
			} else {
				
				val = "" + getCriteria().getValue();
				
			}
			
			if(isReadOnly()) {
				MFormUtils.setText(fTextRO, val);
			} else {
				MFormUtils.setText(fText, val);
			}

		}

		lock = false;
		
	}
	
	public void update() {
		
		if(isReadOnly() || lock) return;
		
		if(getControl().isDisposed()) return;
		
		// With empty trimmed text, only the empty flag changes; the previously set criteria is
		// left in place.
		setEmpty("".equals(fText.getText().trim()));
		
		if(!isEmpty()) {
			
			// exact-match style flag: build "eq"/"in" criteria instead of "like"
			if((getStyle() & 0x10000) > 0) {
				
				// A comma makes a list. For example, " a, b ,c " is trimmed, split and each part
				// trimmed to a, b, c, giving an IN criteria on the field name.
				if(fText.getText().trim().contains(",")) {
					
					ArrayList<String> cl = new ArrayList<String>();
					
					for(String v : fText.getText().trim().split(",")) {
						cl.add(v.trim());
					}
					
					setCriteria(Criteria.in(getField().getName(), cl.toArray(new String[cl.size()])));
					
				} else {
					
					setCriteria(Criteria.eq(getField().getName(), fText.getText().trim()));
					
				}
				
			} else {

				// Without the style bit, the same comma rule builds inLike for lists and like for
				// single values.
				if(fText.getText().trim().contains(",")) {
					
					ArrayList<String> cl = new ArrayList<String>();
					
					for(String v : fText.getText().trim().split(",")) {
						cl.add(v.trim());
					}
					
					setCriteria(Criteria.inLike(getField().getName(), cl.toArray(new String[cl.size()])));
					
				} else {
					
					setCriteria(Criteria.like(getField().getName(), fText.getText().trim()));
					
				}
				
			}
			
		}
		
	}

	public void modifyText(ModifyEvent e) {

		if(isReadOnly()) return;
		
		// The lock only stops update(). fireModifyEvent() still runs, and it runs after the
		// criteria has been recomputed.
		update();
		fireModifyEvent();

	}

}
