package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

public class IpOnlyHandler
		implements KeyListener
	{
		/** Create the IpOnlyHandler */
		public IpOnlyHandler()
		{
			// do nothing
		}
		
		/** 
		 * invoked when the control gained focus
		 */
		public void focusGained(FocusEvent e)
		{
			// do nothing
		}

		/** invoked when a key is pressed */
		public void keyPressed(KeyEvent e)
		{
			// The key is rejected unless a rule below allows it; the last rule lets through
			// anything outside '!'..'z', such as control keys.
			e.doit = false;
			
			if(e.character >= '0' && e.character <= '9'){
				e.doit = true;
			}
			if(e.character == '*' || e.character == '-'){
	            e.doit = true;
	        }
			
			if(e.character == ',' || e.character == '.' || e.character == ' '){
	            e.doit = true;
	        }
			
			if(e.character < '!' || e.character > 'z'){
	            e.doit = true;
	        }
		}
		
		/** invoked when a key is released */
		public void keyReleased(KeyEvent e)
		{
			// do nothing
		}
	}
