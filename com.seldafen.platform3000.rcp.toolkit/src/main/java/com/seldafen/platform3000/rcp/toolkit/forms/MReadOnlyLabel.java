/*
 * A one-column composite holding one wrapping Label that fills the width, with 1-pixel margins on
 * top, left and bottom; getText and setText pass straight through to the label.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Etykieta tylko do odczytu.
 *
 */
public class MReadOnlyLabel extends Composite {

	private Label fLabel = null;
	
	public MReadOnlyLabel(Composite parent) {
		super(parent, SWT.NONE);
		createControls(SWT.WRAP);
	}

	public MReadOnlyLabel(Composite parent, String text) {
		super(parent, SWT.NONE);
		createControls(SWT.WRAP);
		setText(text);
	}


		/**
		 * Both constructors call this with SWT.WRAP before any text is set, so fLabel exists by
		 * the time setText runs.
		 */
		private void createControls(int style) {
				GridLayout gl = new GridLayout(1, false);
				gl.marginRight = 0;
				gl.marginWidth = 0;
				gl.marginHeight = 0;
				gl.marginTop = 1;
				gl.marginLeft = 1;
				gl.marginBottom = 1;
				setLayout(gl);
		        	        
		        fLabel = new Label(this, style);
		        // Grabbing horizontal space gives the label the full width, which is where
		        // SWT.WRAP breaks its lines.
		        fLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());
				}

		
		public String getText() {
			if (fLabel !=null) 	return fLabel.getText();
			return null;
		}
		
		public void setText(String text) {
			if (fLabel !=null) 	 fLabel.setText(text);

		}
		
}
