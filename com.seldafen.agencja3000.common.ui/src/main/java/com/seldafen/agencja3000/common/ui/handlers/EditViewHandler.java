/*
 * Switches the active multi-edit view from read-only to editable. When setReadOnly(false) reports
 * success, the form gets focus and the evaluation service is asked to re-evaluate the
 * isViewEditEnabled property, so UI elements bound to it update.
 */
package com.seldafen.agencja3000.common.ui.handlers;

import com.seldafen.agencja3000.common.ui.editors.MultipleEditViewPart;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.IEvaluationService;

/**
 * This handler should switch
 * views from read only to editable state
 *
 */
public class EditViewHandler extends AbstractHandler {
	
	public static String COMMAND_ID = "com.seldafen.agencja3000.form.edit";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

	    IWorkbenchPart part = HandlerUtil.getActivePart(event);
	    // Parts that are not a MultipleEditViewPart, including null, and views that are already
	    // editable are left unchanged.
	    if (part!= null && part instanceof MultipleEditViewPart) {
	    	MultipleEditViewPart editor = (MultipleEditViewPart)part;
	    	if(editor.isReadOnly()){
	    		// A false result from setReadOnly leaves focus and the evaluation state as they
	    		// were.
	    		if(editor.setReadOnly(false)){
	    			editor.getForm().forceFocus();
	    			IEvaluationService s = editor.getSite().getService(IEvaluationService.class);
	    			s.requestEvaluation("com.seldafen.agencja3000.isViewEditEnabled");
	    		}
	    	}
	    }

		return null;
	}

}
