/*
 * Builds table column providers for Request rows, with the same two-step lifecycle as the property
 * factory: setInitializationData stores the column id, and create returns the matching provider or
 * null. Customer columns read through the request's customer, location and commercial type come
 * from criteria of the request's first filter, and price columns convert amounts to the default
 * currency. The two public static helpers are also used by the property column factory.
 */
package com.seldafen.agencja3000.common.ui.list;

import com.seldafen.platform3000.model.Criteria;
import com.seldafen.platform3000.model.Customer;
import com.seldafen.platform3000.model.Offer;
import com.seldafen.platform3000.model.Price;
import com.seldafen.platform3000.model.Request;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.toolkit.table.BooleanColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.NumericColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.ObjectColumnProvider;
import com.seldafen.platform3000.rcp.toolkit.table.SecondaryNumberColumnProvider;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestColumnLabelProvider implements IExecutableExtension,
        IExecutableExtensionFactory {

	private String columnName = "";

	/**
	 * Inicjalizuje dostawce etykiet
	 * 
	 */
	@Override
	public void setInitializationData(IConfigurationElement config,
			String propertyName, Object data) throws CoreException {
		columnName = config.getAttribute("id");
		if (columnName == null || "".equals(columnName)) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.seldafen.agencja3000.common.ui",
					"Brak identyfikatora kolumny!"));
		}
	}

	@Override
	public Object create() throws CoreException {
		if ("customerId".equals(columnName)) {
			// Secondary-number column on the customer's secondary id; a request without a customer
			// gives null.
			return new SecondaryNumberColumnProvider<Request>() {

				@Override
				public Object getValue(Request item) {
					Customer c = item.getCustomer();
					return c != null ? c.getSecondaryId() : null;
				}

			};
		}
		if ("customerName".equals(columnName)) {
			return new ObjectColumnProvider<Request>() {

				@Override
				public Object getValue(Request item) {
					Customer c = item.getCustomer();

					// Name and surname come from the customer's main employee; a missing customer
					// or employee gives null.
					if (c != null && c.getMainEmploye() != null) {
						return c.getMainEmploye().getName();
					} else {
						return null;
					}
				}

			};
		}
		if ("customerSurname".equals(columnName)) {
			return new ObjectColumnProvider<Request>() {

				@Override
				public Object getValue(Request item) {
					Customer c = item.getCustomer();

					if (c != null && c.getMainEmploye() != null) {
						return c.getMainEmploye().getSurname();
					} else {
						return null;
					}
				}

			};
		}
		if ("customerCompany".equals(columnName)) {
			return new ObjectColumnProvider<Request>() {

				@Override
				public Object getValue(Request item) {
					Customer c = item.getCustomer();

					if (c == null) {
						return null;
					} else {
						return c.getCompanyName();
					}
				}

			};
		}
		if ("location".equals(columnName)) {
			return new ObjectColumnProvider<Request>() {

				@Override
				public Object getValue(Request item) {
					// The value is the whole location Criteria object, and the text is its display
					// text, or null when the first filter has no location criteria.
					return item.getFirstFilter().getCriteria("location");
				}

				@Override
				public String getDisplayText(Request item) {
					Criteria c = item.getFirstFilter().getCriteria("location");
					if (c != null) {
						return c.getDisplayText();
					}
					return null;
				}

			};
		}
		if ("commercialType".equals(columnName)) {
			return new ObjectColumnProvider<Request>() {
				@Override
				public Object getValue(Request item) {
					return item.getFirstFilter().getCriteria("commercialType");
				}

				@Override
				public String getDisplayText(Request item) {
					Criteria c = item.getFirstFilter().getCriteria(
							"commercialType");
					if (c != null) {
						return c.getDisplayText();
					}
					return null;
				}

			};
		}
		if ("salePriceFrom".equals(columnName)) {
			return new NumericColumnProvider<Request>("zł") {
				@Override
				public Object getValue(Request item) {
					// Price range columns follow the property price pattern: convert to the
					// default currency, then remove " PLN" from the base text.
					return priceInDefaultCurrency(item.getSalePriceFrom());
				}

				@Override
				public String getDisplayText(Request object) {

					return super.getDisplayText(object).replace(" PLN", "");
				}
			};
		}
		if ("salePriceTo".equals(columnName)) {
			return new NumericColumnProvider<Request>("zł") {
				@Override
				public Object getValue(Request item) {
					return priceInDefaultCurrency(item.getSalePriceTo());
				}

				@Override
				public String getDisplayText(Request object) {

					return super.getDisplayText(object).replace(" PLN", "");
				}
			};
		}
		if ("rentPriceFrom".equals(columnName)) {
			return new NumericColumnProvider<Request>("zł") {
				@Override
				public Object getValue(Request item) {
					return priceInDefaultCurrency(item.getRentPriceFrom());
				}

				@Override
				public String getDisplayText(Request object) {

					return super.getDisplayText(object).replace(" PLN", "");
				}
			};
		}
		if ("rentPriceTo".equals(columnName)) {
			return new NumericColumnProvider<Request>("zł") {
				@Override
				public Object getValue(Request item) {
					return priceInDefaultCurrency(item.getRentPriceTo());
				}

				@Override
				public String getDisplayText(Request object) {

					return super.getDisplayText(object).replace(" PLN", "");
				}
			};
		}
		if ("customerHasEmail".equals(columnName)) {
		// This provider is typed on Request. The value is true only when the customer's
		// email is neither null nor empty.
		return new BooleanColumnProvider<Request>() {
			@Override
			public Object getValue(Request object) {
				Customer c = object.getCustomer();
				// A missing customer also yields false rather than null, so every row gets a
				// boolean; whitespace-only text counts as an address.
				if (c != null && c.getEmail() != null && !c.getEmail().equals("")) {
					return true;
				}
				return false;
			}
		};
	}
		// No match for the column id yields null.
		return null;
	}

	/**
	 * Returns null for null input, the same object when its currency equals the default one, and
	 * otherwise the converted price; if conversion returns null the original price is kept in its
	 * own currency, so the result is not always in the default currency.
	 */
	public static Price priceInDefaultCurrency(Price price) {
		if (price == null)
			return null;

		Price result = null;
		// The currency is compared with equals, so the price's currency must not be null.
		if (price.getCurrency().equals(
				Platform5000UI.getDefault().getCurrencyManagerService()
						.getDefault())) {
			result = price;
		} else {
			Price p = Platform5000UI
					.getDefault()
					.getCurrencyManagerService()
					.convert(
							price,
							Platform5000UI.getDefault()
									.getCurrencyManagerService().getDefault());
			if (p == null) {
				result = price;
			} else {
				result = p;
			}
		}
		return result;
	}

	/**
	 * Rounds the value to the nearest whole unit in the resulting currency, e.g. 1234.5 becomes
	 * 1235 and 1234.4 becomes 1234; null input stays null.
	 */
	public static Object roundedPriceInDefaultCurrency(Price price) {
		Price result = priceInDefaultCurrency(price);
		if (result == null)
			return null;

		return new Price(Math.round(result.getValue()), result.getCurrency());
	}
}
