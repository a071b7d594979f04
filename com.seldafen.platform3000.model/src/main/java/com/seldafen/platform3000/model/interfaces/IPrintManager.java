package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Szablony wydruku i wydruk ofert (printManagerService).
 */
public interface IPrintManager {

	public List<PrintTemplate> getAll() throws PlatformDataException;

	public PrintTemplate getById(int id) throws PlatformDataException;

	/**
	 * Drukuje oferty szablonu do strumienia output. printFields: id oferty -> nazwy
	 * drukowanych pól (może być null).
	 */
	public void print(OutputStream output, PrintTemplate template, Map<Integer, List<String>> printFields) throws Exception;

	/**
	 * Pola do wydruku dla każdej oferty (id oferty -> nazwy pól) albo null.
	 */
	public Map<Integer, List<String>> getPrintFields(List<Property> properties);
}
