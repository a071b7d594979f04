package com.seldafen.agencja3000.core.standard.views.tabs;

import com.seldafen.agencja3000.common.ui.editors.RequestEditForm;
import com.seldafen.agencja3000.common.ui.views.tabs.AbstractEditPart;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.FieldManager;
import com.seldafen.platform3000.model.Request;

/**
 * Klasa bazowa dla wszystkich klas zakładek odnoszących się do informacji
 * zawartych w danych klienta (poszukiwania).
 *  
 */
public abstract class RequestEditPart extends AbstractEditPart {

	/**
	 * Fields of every subclass are resolved against Request.
	 */
	public RequestEditPart() {
		// ustawia manager pól dla poszukiwań
		manager = FieldManager.getInstance(Request.class);
	}
	
	
	/**
	 * Zwraca klienta aktualnie edytowanych poszukiwań lub
	 * <code>null</code> jeżeli edytowane są inne dane niż poszukiwania.
	 */
	public Customer getCustomer() {
		// Gives null unless the editor is a RequestEditForm. The form's request is used without a
		// null check.
		if (getEditor() != null && getEditor() instanceof RequestEditForm)
			return ((RequestEditForm)getEditor()).getRequest().getCustomer();
		return null;
	}
	
	
	/**
	 * Zwraca obiekt poszukiwań aktualnie edytowanego obiektu lub
	 * <code>null</code> jeżeli edytowane są inne dane niż poszukiwania.
	 */
	public Request getRequest() {
		if (getEditor() != null && getEditor() instanceof RequestEditForm)
			return ((RequestEditForm)getEditor()).getRequest();
		return null;
	}

}
