package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.exceptions.FieldException;
import com.seldafen.platform3000.model.exceptions.PlatformFilterException;
import com.seldafen.platform3000.model.interfaces.ICustomerDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtrowanie kontrahentów po stronie klienta. Kryterium dotyczy pól o tej nazwie kontrahenta,
 * jego osób (Employe) i adresu; kontrahent spełnia kryterium, gdy spełnia je którakolwiek z tych
 * wartości (np. telefon którejkolwiek osoby albo z adresu). Kontrahent bez żadnej z tych wartości
 * przechodzi tylko przy acceptNull. Kryteria o innych nazwach są pomijane.
 */
public class CustomerFilterImpl {

	private ICustomerDAO customerDao;

	/**
	 * DAO do doczytania osób kontrahenta, gdy lista ma go bez nich.
	 */
	public void setCustomerDao(ICustomerDAO customerDao) {
		this.customerDao = customerDao;
	}

	/**
	 * Nowa lista kontrahentów spełniających filtr, w kolejności listy wejściowej. Nieaktywny
	 * filtr zwraca wszystkich.
	 */
	public List<Customer> accept(Filter filter, List<Customer> customers) throws PlatformFilterException {
		List<Customer> result = new ArrayList<Customer>();
		if( customers == null ) {
			return result;
		}
		if( filter == null || !filter.isActive() ) {
			result.addAll(customers);
			return result;
		}
		FieldManager customerFields = FieldManager.getInstance(Customer.class);
		FieldManager employeFields = FieldManager.getInstance(Employe.class);
		FieldManager addressFields = FieldManager.getInstance(Address.class);
		for( Customer customer : customers ) {
			if( customer == null ) {
				continue;
			}
			boolean accepted = true;
			List<Employe> employes = null;
			for( Criteria c : filter.getCriteria() ) {
				Field customerField = customerFields.find(c.getName());
				Field employeField = employeFields.find(c.getName());
				Field addressField = addressFields.find(c.getName());
				if( customerField == null && employeField == null && addressField == null ) {
					continue;
				}
				List<Object> values = new ArrayList<Object>();
				try {
					if( customerField != null ) {
						add(values, customerField.getValue(customer));
					}
					if( employeField != null ) {
						if( employes == null ) {
							employes = getEmployes(customer);
						}
						for( Employe e : employes ) {
							add(values, employeField.getValue(e));
						}
					}
					if( addressField != null ) {
						add(values, addressField.getValue(customer.getAddress()));
					}
				} catch( FieldException e ) {
					throw new PlatformFilterException("Nie można odczytać pola \"" + c.getName() + "\": " + e.getMessage());
				}
				if( !filter.acceptValue(c, values, Criteria.COMPARE_OBJECTS) ) {
					accepted = false;
					break;
				}
			}
			if( accepted ) {
				result.add(customer);
			}
		}
		return result;
	}

	private static void add(List<Object> values, Object value) {
		if( value != null && !(value instanceof String && ((String)value).trim().length() == 0) ) {
			values.add(value);
		}
	}

	/**
	 * Osoby kontrahenta (z osobą główną); gdy lista ich nie zawiera - z pełnych danych z DAO.
	 */
	private List<Employe> getEmployes(Customer customer) {
		Customer c = customer;
		if( (c.getEmployes() == null || c.getEmployes().isEmpty()) && c.getMainEmploye() == null && !c.isFullLoaded()
				&& customerDao != null && c.getId() > 0 ) {
			try {
				Customer full = customerDao.getById(c.getId());
				if( full != null && full != customer ) {
					c = full;
				}
			} catch( Exception e ) {
				c = customer;
			}
		}
		List<Employe> employes = new ArrayList<Employe>();
		if( c.getMainEmploye() != null ) {
			employes.add(c.getMainEmploye());
		}
		if( c.getEmployes() != null ) {
			for( Employe e : c.getEmployes() ) {
				if( e != null && !employes.contains(e) ) {
					employes.add(e);
				}
			}
		}
		return employes;
	}
}
