/*
 * Address value object: the post code, a city and a street object, house and apartment numbers,
 * and phone and fax strings, with no checks on any of them. toString builds a one-line postal form
 * from these parts, reading the city and street only through their getName(). Equality is the
 * inherited reference equality, because the class does not override equals or hashCode.
 */
package com.seldafen.platform3000.model;

import java.io.Serializable;

/**
 * Adres kontrahenta z telefonami i faksami.
 */
public class Address implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private String postCode;
	private Location city;
	private Street street;
	private String locationNumber;
	private String apartmentNumber;
	private String phone;
	private String phone2;
	private String phone3;
	private String fax;
	private String fax2;

	public Address(int id)
	{
		this.id = id;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getPostCode()
	{
		return postCode;
	}

	public void setPostCode(String postCode)
	{
		this.postCode = postCode;
	}

	public Location getCity()
	{
		return city;
	}

	public void setCity(Location city)
	{
		this.city = city;
	}

	public Street getStreet()
	{
		return street;
	}

	public void setStreet(Street street)
	{
		this.street = street;
	}

	public String getLocationNumber()
	{
		return locationNumber;
	}

	public void setLocationNumber(String locationNumber)
	{
		this.locationNumber = locationNumber;
	}

	public String getApartmentNumber()
	{
		return apartmentNumber;
	}

	public void setApartmentNumber(String apartmentNumber)
	{
		this.apartmentNumber = apartmentNumber;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPhone2()
	{
		return phone2;
	}

	public void setPhone2(String phone2)
	{
		this.phone2 = phone2;
	}

	public String getPhone3()
	{
		return phone3;
	}

	public void setPhone3(String phone3)
	{
		this.phone3 = phone3;
	}

	public String getFax()
	{
		return fax;
	}

	public void setFax(String fax)
	{
		this.fax = fax;
	}

	public String getFax2()
	{
		return fax2;
	}

	public void setFax2(String fax2)
	{
		this.fax2 = fax2;
	}

	/**
	 * Null or whitespace-only counts as empty, so a value of "  " is skipped in toString just like
	 * null.
	 */
	private static boolean empty(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Adres w jednej linii, np. "ul. Polna 5/2, 00-001 Warszawa"; puste części są pomijane.
	 */
	@Override
	public String toString()
	{
		// Parts are appended untrimmed. For example, street "Polna", number "5", apartment "2",
		// post code "00-001" and city "Warszawa" give "ul. Polna 5/2, 00-001 Warszawa". The
		// apartment is written only after a non-empty location number, so an apartment on its own
		// is dropped.
		StringBuffer line = new StringBuffer();
		if( street != null && !empty(street.getName()) ) {
			line.append("ul. ").append(street.getName());
		}
		if( !empty(locationNumber) ) {
			if( line.length() > 0 ) {
				line.append(' ');
			}
			line.append(locationNumber);
			if( !empty(apartmentNumber) ) {
				line.append('/').append(apartmentNumber);
			}
		}
		// Post code and city are gathered apart from the street part so that ", " is inserted only
		// when both halves are non-empty. With no street and no number the result is just "00-001
		// Warszawa", and with nothing set it is "".
		StringBuffer town = new StringBuffer();
		if( !empty(postCode) ) {
			town.append(postCode);
		}
		if( city != null && !empty(city.getName()) ) {
			if( town.length() > 0 ) {
				town.append(' ');
			}
			town.append(city.getName());
		}
		if( line.length() > 0 && town.length() > 0 ) {
			line.append(", ");
		}
		return line.append(town).toString();
	}
}
