package com.seldafen.platform3000.rcp.toolkit.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class FocusHandler
		implements FocusListener
	{
		/** Focus background color */
		Color focusBackground;

		/** Normal background color */
		Color normalBackground;
		
		/** Grey variant of the focus background color */
		Color focusInactiveBackground;
		
		/** Create the FocusHandler with the given colors */
		public FocusHandler(Color normal, Color focus)
		{
			normalBackground = normal;
			focusBackground = focus;
			// Grey made from the average of the focus colour's channels, e.g. (200,100,30) gives
			// (110,110,110).
			int f = (focus.getRed() + focus.getGreen() + focus.getBlue())  / 3;
			focusInactiveBackground = new Color(null,f,f,f);
		}
		
		/**
		 * is invoked when the control got focus.
		 * 
		 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusGained(FocusEvent e)
		{
			
		    if (e.widget instanceof Text)
		    {
		        // Read-only text fields pass focus on to the next control instead of keeping it.
		        if (!((Text)e.widget).getEditable()) {
		            Control c = (Control) e.widget;
		            c.traverse(SWT.TRAVERSE_TAB_NEXT);
		            return;
		        }

		    	// Single-line text is fully selected so typing replaces it; multi-line text keeps
		    	// its caret.
		    	if ((e.widget.getStyle() & SWT.MULTI) == 0)
		    	{
		    		((Text) e.widget).selectAll();
		    	}
		    }
			if (e.widget instanceof Control)
			{
				Control c = (Control) e.widget;
				// Disabled controls hand focus onward instead of being highlighted.
				if (c.isEnabled()) {
					c.setBackground(focusBackground);
				} else {
					c.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		}

		/**
		 * is invoked when the control has lost focus.
		 * 
		 * @see org.eclipse.swt.events.FocusListener#focusLost(FocusEvent)
		 */
		public void focusLost(FocusEvent e)
		{
			if (e.widget instanceof Text)
			{
		    	((Text) e.widget).setSelection(0, 0);
			}
			if (e.widget instanceof Control)
			{
				Control c = (Control) e.widget;
				// Only enabled controls get the normal colour back, matching focusGained.
				if (c.isEnabled())
				{
					c.setBackground(normalBackground);
				}
			}
		}
	}
