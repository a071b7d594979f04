package com.seldafen.platform3000.rcp.toolkit.forms.fields;

import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.exceptions.PlatformValidatorException;

public interface IEditField 
{
	public Field getField();
	
	public void setObject(Object object);
	
	/**
	 * Wpisuje wartosc (dla danego pola) z pola edycyjnego do obiektu
	 * @return Zwraca true jesli przekazanie wartosci sie powiodlo
	 */
	public boolean updateObject();
	
	/**
	 * Wpisuje wartosc z obiektu do pola edycyjnego
	 */
	public void updateField();

	/**
	 * Pobiera wartosc ktora zostala wpisana
	 */
	public Object getValue();
	
	/**
	 * True when the field's optional boolean part is selected.
	 */
	public Boolean getBooleanValue();
	
	/**
	 * Sprawdza czy pole ma poprawna wartosc
	 * @throws PlatformValidatorException
	 */
	public void isValid() throws PlatformValidatorException;

	/**
	 * Metoda sprawdza czy pole jest puste, puste rozumiane jest takie gdy 
	 * zadna wartosc nie zostala przypisana.
	 */
	public boolean isEmpty();
	
	/**
	 * Dodaje listener ktory zostanie wywolany jesli wartosc zostanie zmieniona przez uzytkownika
	 */
	public void addModifyListener(FieldChangedListener listener);	

	/**
	 * Usuwa listener ktory zostanie wywolany jesli wartosc zostanie zmieniona przez uzytkownika
	 */
	public void removeModifyListener(FieldChangedListener listener);
	
	/**
	 * Wlacza/wylacza mozliwosc edycji pola, dzieki czemu jesli flaga edycji jest wylaczona to nie ma mozliwosci zmiany wartosci pola
	 * @param readOnly
	 */
	public void setReadOnly(boolean readOnly);
	
	/**
	 * Sprawdza czy pole jest tylko do odczytu i jesli tak nie ma mozliwosci zmiony wartosci.
	 */
	public boolean isReadOnly();
	
}
