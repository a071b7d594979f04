package com.seldafen.platform3000.model.interfaces;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.Street;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.exceptions.StreetUpdateException;

import java.util.List;
import java.util.Locale;

/**
 * Drzewo lokalizacji i ulice (locationManagerService).
 */
public interface ILocationDAO {

	public Location getRootLocation();

	public Location getRootLocation(Locale locale);

	public Location getLocationById(int id);

	public Location getLocationById(int id, Locale locale);

	/**
	 * Lokalizacje bezpośrednio podrzędne.
	 */
	public List<Location> getLocationByParent(Location parent);

	public List<Location> getLocationByParent(Location parent, Locale locale);

	/**
	 * Lokalizacje danego rodzaju leżące w parent (null - w całym drzewie).
	 */
	public List<Location> getLocationByType(LocationType type, Location parent);

	public List<Location> getLocationByType(LocationType type, Location parent, Locale locale);

	public List<Location> getLocationByType(int type, Location parent);

	public List<Location> getLocationByType(int type, Location parent, Locale locale);

	/**
	 * Lokalizacje, których nazwa zawiera podany tekst.
	 */
	public List<Location> getLocationByName(String name);

	public Location getLocationByName(String name, LocationType type);

	public Location getLocationByName(String name, LocationType type, Locale locale);

	/**
	 * Lokalizacja o podanej nazwie bezpośrednio w parent.
	 */
	public Location getLocationByName(String name, Location parent);

	public Location getLocationByName(String name, Location parent, Locale locale);

	/**
	 * Miejscowość o podanej nazwie.
	 */
	public Location getLocalityByName(String name);

	/**
	 * Najgłębsza lokalizacja pasująca do podanych nazw; puste nazwy są pomijane.
	 */
	public Location resolveLocation(String province, String district, String commune, String town, String quarter);

	/**
	 * Zapisuje lokalizację; zwraca ją z nadanym identyfikatorem.
	 */
	public Location putLocation(Location location) throws PlatformException;

	public void removeLocation(Location location) throws PlatformException;

	/**
	 * Miejscowości, które mają ulice.
	 */
	public List<Location> getLocationHavingStreets(Locale locale);

	public Street getStreetById(int id);

	public Street getStreetById(int id, Locale locale);

	public List<Street> getStreetByLocation(Location city);

	public List<Street> getStreetByLocation(Location city, Locale locale);

	/**
	 * Ulice miejscowości zaczynające się od podanych liter.
	 */
	public List<Street> getStreetByLocation(Location city, String firstLetters);

	public List<Street> getStreetByLocation(Location city, String firstLetters, Locale locale);

	public Street getStreetByName(Location city, String name);

	public Street getStreetByName(Location city, String name, Locale locale);

	/**
	 * Ulice miejscowości o nazwach podobnych do podanej.
	 */
	public List<Street> getSimilarStreets(Street street, Location city);

	/**
	 * Dodaje ulicę do miejscowości.
	 */
	public Street putStreet(Location city, String name) throws StreetUpdateException;

	public Street putStreet(Location city, String name, Locale locale) throws StreetUpdateException;

	/**
	 * Zapisuje zmienioną ulicę.
	 */
	public Street putStreet(Location city, Street street) throws StreetUpdateException;

	public void removeStreet(Location city, Street street) throws PlatformException;
}
