/*
 * Stand-in for the platform5000 server: the reference data read at start from its plain data file
 * (data/reference.txt; format described at the top of that file) - locales, offer types, currencies
 * and the date of their rates, the location tree with streets, dictionaries with their values, the
 * catalogue of investments the agencies synchronise with, print templates.
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.CrmEventType;
import com.seldafen.platform3000.model.CrmEventTypeList;
import com.seldafen.platform3000.model.Currency;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.Investment;
import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.LocationType;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Street;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ReferenceData {

	final List<Locale> locales = new ArrayList<Locale>();
	final List<OfferType> offerTypes = new ArrayList<OfferType>();
	final Map<String, Currency> currencies = new LinkedHashMap<String, Currency>();
	Date ratesDate;
	Location root;
	final Map<Integer, Location> locations = new LinkedHashMap<Integer, Location>();
	final Map<Integer, Street> streets = new LinkedHashMap<Integer, Street>();
	final Map<Integer, String> dictionaries = new LinkedHashMap<Integer, String>();
	final Map<Integer, List<DictionaryValue>> values = new LinkedHashMap<Integer, List<DictionaryValue>>();
	final List<Investment> investments = new ArrayList<Investment>();
	final List<PrintTemplate> printTemplates = new ArrayList<PrintTemplate>();

	/** Takes the records of a data file of the stand-in. */
	interface Records {
		void add(String[] fields);
	}

	/**
	 * Hands each line of a data file (UTF-8), split at "|", to records; blank lines and "#" comments
	 * are left out, a record it refuses (RuntimeException) is reported with its line.
	 */
	static void readRecords(File file, Records records) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			int n = 0;
			while ((line = in.readLine()) != null) {
				n++;
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				try {
					records.add(line.split("\\|", -1));
				} catch (RuntimeException e) {
					throw new IOException(file + ":" + n + ": " + e.getMessage() + " [" + line + "]", e);
				}
			}
		} finally {
			in.close();
		}
	}

	static ReferenceData read(File file) throws IOException {
		final ReferenceData d = new ReferenceData();
		readRecords(file, new Records() {
			public void add(String[] fields) {
				d.add(fields);
			}
		});
		if (d.root == null) {
			throw new IOException(file + ": brak korzenia drzewa lokalizacji (typ ROOT)");
		}
		if (d.currencies.isEmpty()) {
			throw new IOException(file + ": brak walut");
		}
		return d;
	}

	private void add(String[] f) {
		String kind = f[0];
		if ("locale".equals(kind)) {
			need(f, 3);
			locales.add(new Locale(f[1], f[2]));
		} else if ("offertype".equals(kind)) {
			need(f, 5);
			OfferType t = new OfferType(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Boolean.parseBoolean(f[3]),
					Boolean.parseBoolean(f[4]));
			if (f.length > 5 && f[5].length() > 0) {
				t.setName(f[5]);
			}
			offerTypes.add(t);
		} else if ("currency".equals(kind)) {
			need(f, 3);
			currencies.put(f[1], new Currency(f[1], Float.parseFloat(f[2])));
		} else if ("currencydate".equals(kind)) {
			need(f, 2);
			try {
				ratesDate = new SimpleDateFormat("yyyy-MM-dd").parse(f[1]);
			} catch (ParseException e) {
				throw new IllegalArgumentException("zła data " + f[1]);
			}
		} else if ("location".equals(kind)) {
			need(f, 5);
			int id = id(f[1]);
			Location parent = null;
			if (f[2].length() > 0) {
				parent = locations.get(Integer.parseInt(f[2]));
				if (parent == null) {
					throw new IllegalArgumentException("nieznana lokalizacja nadrzędna " + f[2]);
				}
			}
			Location l = new Location(id, LocationType.valueOf(f[3]), parent, f[4]);
			l.setCanonical(true);
			if (parent == null) {
				root = l;
			}
			locations.put(id, l);
		} else if ("street".equals(kind)) {
			need(f, 4);
			Location city = locations.get(Integer.parseInt(f[2]));
			if (city == null) {
				throw new IllegalArgumentException("nieznana lokalizacja " + f[2]);
			}
			Street s = new Street(id(f[1]), f[3], city);
			s.setCanonical(true);
			streets.put(s.getId(), s);
		} else if ("dictionary".equals(kind)) {
			need(f, 3);
			dictionaries.put(id(f[1]), f[2]);
			values.put(Integer.parseInt(f[1]), new ArrayList<DictionaryValue>());
		} else if ("value".equals(kind)) {
			need(f, 4);
			List<DictionaryValue> list = values.get(Integer.parseInt(f[1]));
			if (list == null) {
				throw new IllegalArgumentException("nieznany słownik " + f[1]);
			}
			DictionaryValue v = new DictionaryValue(id(f[2]), f[3]);
			v.setCanonical(true);
			list.add(v);
		} else if ("investment".equals(kind)) {
			need(f, 5);
			Investment i = new Investment(id(f[1]));
			i.setOryginalId(f[1]);
			i.setSource(f[2]);
			i.setName(f[3]);
			i.setDescription(f[4]);
			investments.add(i);
		} else if ("printtemplate".equals(kind)) {
			need(f, 10);
			PrintTemplate t = new PrintTemplate();
			t.setId(id(f[1]));
			t.setName(f[2]);
			t.setExtension(f[3]);
			t.setRptDesign(f[4]);
			t.setDefault(Boolean.parseBoolean(f[5]));
			t.setIdData(Boolean.parseBoolean(f[6]));
			CrmEventType type = CrmEventTypeList.get(Integer.parseInt(f[7]));
			if (type == null) {
				throw new IllegalArgumentException("nieznany typ zdarzenia " + f[7]);
			}
			t.setCrmEventType(type);
			t.setCrmEventPrintActivity(value(type.getDictionary(), f[8]));
			t.setCrmEventSendActivity(value(type.getDictionary(), f[9]));
			printTemplates.add(t);
		} else {
			throw new IllegalArgumentException("nieznany rodzaj wiersza");
		}
	}

	private DictionaryValue value(int dictionary, String id) {
		List<DictionaryValue> list = values.get(dictionary);
		for (DictionaryValue v : list != null ? list : new ArrayList<DictionaryValue>()) {
			if (v.getId() == Integer.parseInt(id)) {
				return v;
			}
		}
		throw new IllegalArgumentException("nieznana wartość " + id + " słownika " + dictionary);
	}

	private static void need(String[] f, int count) {
		if (f.length < count) {
			throw new IllegalArgumentException("za mało pól");
		}
	}

	private static int id(String text) {
		int id = Integer.parseInt(text);
		if (id <= 0 || id >= ServerState.FIRST_RUNTIME_ID) {
			throw new IllegalArgumentException("identyfikator spoza zakresu 1-" + (ServerState.FIRST_RUNTIME_ID - 1));
		}
		return id;
	}
}
