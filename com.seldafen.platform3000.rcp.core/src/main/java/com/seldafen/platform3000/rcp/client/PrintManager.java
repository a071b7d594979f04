/*
 * Keeps a local map of print templates keyed by id, filled from the remote manager on demand and
 * refreshed when template events arrive, and sends print requests to the server over HTTP. The
 * getAll and getById methods read through the cache, falling back to the remote manager when it is
 * empty, missing the id or forced. The print method posts the template's HTTP parameters plus
 * per-property field lists built by getPrintFields from user preferences, then copies the response
 * into the caller's stream. The event handler re-fetches a changed template and replaces or drops
 * its cache entry.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.client.Platform5000;
import com.seldafen.platform3000.model.Field;
import com.seldafen.platform3000.model.OfferType;
import com.seldafen.platform3000.model.PrintTemplate;
import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.events.PrintTemplateEvent;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.model.interfaces.IPrintManager;
import com.seldafen.platform3000.model.utils.PrintFieldUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintManager implements IPrintManager, IPlatformEventListener {
	
	private IPrintManager remoteDAO;
	protected final Log log = LogFactory.getLog(getClass());
	
	private Map <Integer,PrintTemplate> templates = new HashMap<Integer,PrintTemplate>();
	
	/**
	 * Registers with the UI singleton so template events reach onPlatformEvent for the whole life
	 * of this object.
	 */
	public PrintManager(IPrintManager remoteDAO) {
		this.remoteDAO = remoteDAO;
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}
	
	protected IPrintManager getRemoteDAO() {
		return remoteDAO;
	}

	public List<PrintTemplate> getAll(boolean force) {
		// The cache is cleared only after the remote call succeeds, so a failed fetch keeps the
		// previous entries.
		if (templates == null || templates.size() == 0 || force) {
			try {
				List<PrintTemplate> remoteTemplates = getRemoteDAO().getAll();
				templates.clear();
				for (PrintTemplate t : remoteTemplates) {
					templates.put( t.getId(), t);
				}
				
			} catch (PlatformDataException e) {
				e.printStackTrace();
			}
		}
		// Returns a new list on each call, so callers cannot change the cache through it; order
		// follows the hash map, not the server.
		return new ArrayList<PrintTemplate>(templates.values());
	}

	public List<PrintTemplate> getAll() throws PlatformDataException {
		return getAll(false);
	}

	public PrintTemplate getById(int id, boolean force) throws PlatformDataException {
		// On a forced or missed lookup the remote result is cached; a null result is not cached
		// and is returned as null.
		if (force || templates == null || !templates.containsKey(id) ) {
			PrintTemplate t = getRemoteDAO().getById(id);
			cacheObject(t);
			return t;
		} else {
			return templates.get(id);
		}
	} 
	
	public PrintTemplate getById(int id) throws PlatformDataException {
		return getById(id, false);
	}

	/**
	 * Only the first template flagged as default is returned, in hash-map order; null means none
	 * is flagged or the list is empty.
	 */
	public PrintTemplate getDefault() throws PlatformDataException {
		List<PrintTemplate> templates = getAll();
		if (templates != null && templates.size() != 0) {
			for (PrintTemplate t : templates) {
				if (t.isDefault()) {
					return t;
				}
			}
		}
		return null;
	}

	public void print(final OutputStream output, final PrintTemplate template) throws Exception
	{
		// Field lists come from the current user preferences; getPrintFields may return null, in
		// which case no printFields parameter is sent.
		print(output, template, getPrintFields( template.getProperties() ) );
	}
	
	public void print(final OutputStream output, final PrintTemplate template, final Map<Integer, List<String>> printFields) throws Exception
	{
		HttpClient client = new HttpClient();
		// The current session cookie, when present, is attached so the request runs in the same
		// server session.
		Cookie sid = Platform5000.getInstance().getSessionCookie();
		if(sid != null)
			client.getState().addCookie(sid);
		
		PostMethod post = new PostMethod(Platform5000.getInstance().getUrl()+"print/index.shtml");
		Map<String, String> templateParams = template.getHttpParams();
		if (templateParams != null && templateParams.size() > 0) {
			Iterator it = templateParams.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry pairs = (Map.Entry)it.next();
		        // Concatenating with an empty string turns a null key or value into the text
		        // "null" rather than failing.
		        post.addParameter(pairs.getKey() + "" , pairs.getValue() + "");
		    }
		    if (printFields != null) {
		        // The printFields parameter is added only inside this block, so it is sent only
		        // when the template has at least one HTTP parameter.
		        post.addParameter("printFields", PrintFieldUtils.getPropertiesPrintFieldsParam(printFields) );
		    }
		}
		
		// Errors here are printed and rethrown, so the caller gets an exception for a failed
		// request.
		try {
			client.executeMethod(post);
			InputStream input = post.getResponseBodyAsStream();
			
			byte[] buf = new byte[4096];
	        int len;
	        // Copies the response body in 4 KB chunks until read returns zero or end of stream.
	        while ((len = input.read(buf)) > 0) {
	        	output.write(buf, 0, len);
	        }
			
			input.close();
			// Closes the caller's output stream as well, so the caller cannot write to it after
			// printing.
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} 
		finally {
			// Releases the HTTP connection whether the copy succeeded or threw.
			post.releaseConnection();
		}
	}
	
	/**
	 * Returns null when there are no properties or no saved field preferences; otherwise maps
	 * property id to an ordered list of printable field names, leaving out properties with no
	 * matching fields.
	 */
	public Map <Integer, List<String>> getPrintFields( List<Property> properties ) {
		if (properties == null || properties.size() == 0)
			return null;
		
		// pobierz preferencje
		List<OfferType> types = Platform5000UI.getDefault().getOfferTypes();
		List<String> keys = new ArrayList<String> ();
		
		// Builds one preference key per offer type and mode, so a type that is both for sale and
		// for rent yields two keys.
		for (OfferType type : types) {
			if (type.isForSale()) {
				keys.add(PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", type, true, false));
			}
			if (type.isForRent()) {
				keys.add(PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", type, false, true));
			}
		}
		
		Map<String, List<Field>> preferenceFields = new HashMap<String, List<Field>>();
		String value = null;
		List<Field> fields = null;
		for (String key : keys) {
			value = Platform5000UI.getDefault().getUserPreferenceStore().getString(key);
			fields = PrintFieldUtils.getFieldsFromPreferences(value);
			if (fields != null && fields.size() > 0)
				preferenceFields.put(key, fields);
		}
		
		// nie ma pól zapisanych w preferencjach, więc wychodzimy
		if (preferenceFields.size() == 0)
			return null;
		
		Map<Integer, List<String>> printFields = new HashMap<Integer, List<String>>();
		List<String> fieldNames = null;
		String currentTypeKey = null;
		for (Property property : properties) {
			if (property == null || property.getAllTypes() == null)
				continue;
			
			fields = new ArrayList<Field>();
			currentTypeKey = null;
			
			// jeśli jest zaznaczona oferta, to najpierw dodawane są pola ustawione
			// w definicji wydruku dla jej typu
			if (Platform5000UI.getDefault().getOfferSelection() != null ) {
				// Key for the selected offer's type and mode; its fields go first so they lead the
				// printed order.
				currentTypeKey = PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", 
						Platform5000UI.getDefault().getOfferSelection().getType(), 
						Platform5000UI.getDefault().getOfferSelection().isSale(),
						Platform5000UI.getDefault().getOfferSelection().isRent());
				if (preferenceFields.get(currentTypeKey) != null) {
					fields.addAll (preferenceFields.get(currentTypeKey));
				}
			}
			// w drugiej kolejności dodawane są pola ze wszystkich pozostałych typów
			// ustawionych w nieruchomości
			types = property.getAllTypes();
			keys = new ArrayList<String> ();
			if (types != null) {
				for (OfferType type : types) {
					if (property.isSale()) {
						keys.add(PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", type, true, false));
					}
					if (property.isRent()) {
						keys.add(PrintFieldUtils.getPreferenceKey("com.seldafen.rcp.print.fields", type, false, true));
					}
				}
			}
			
			for (String key : keys) {
				// Skips the selected offer's key so its fields are not added twice.
				if (key.equals(currentTypeKey)) continue;
				if (preferenceFields.get(key) != null) {
					fields.addAll (preferenceFields.get(key));
				}
			}
			
			if (fields.size() == 0) // brak pól w preferencjach w stosunku do tej oferty 
				continue;
			
			
			fieldNames = new ArrayList<String>();
			for (Field field : fields) {
				if (field == null || !field.isPrintable())
					continue;
				// Keeps only the first occurrence of each name; for example, if the selected type
				// lists price, area and another type lists area, rooms, the result is price, area,
				// rooms.
				if (!fieldNames.contains(field.getName()))
					fieldNames.add(field.getName());
			}
			
			printFields.put(property.getId(), fieldNames);
		}
		
		return printFields;
	}
	
	/**
	 * Replaces any existing entry with the same id; templates with id zero or below are never
	 * stored.
	 */
	private void cacheObject (PrintTemplate t) {
		if (t == null) return;

		uncacheObject(t);
		if (t.getId() > 0)
			templates.put(t.getId(), t);
	}
	private void uncacheObject (PrintTemplate t) {
		if (t == null ) return;
		if (templates.containsKey(t.getId())) {
			templates.remove(t.getId());
		}
	}
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof PrintTemplateEvent) {
			fireEvent ((PrintTemplateEvent) event);
		}
		
	}
	/**
	 * Synchronized so two events cannot interleave their remove and put on the cache. An id of
	 * zero is ignored.
	 */
	private synchronized void fireEvent (PrintTemplateEvent e) {
		// pobiera z serwera aktualną wersję szablonu o podanym id
		// i odświeża go w pamięci podręcznej
		if (e.getTemplateId() == 0) return;
		log.debug("Próba pobrania z serwera nowej wersji szablonu wydruku " + e.getTemplateId());
		PrintTemplate template = null;
		try {
			template = getRemoteDAO().getById(e.getTemplateId());
		} catch (PlatformDataException ex) {
			log.error("Błąd pobierania szablonu wydruku: " + ex.getMessage());
		}
		// A failed or empty fetch is treated as a deletion, so the entry is dropped; a fetched
		// template is stored again only for insert or update events.
		if (template == null) {
			// mógł zostać usunięty - usuwamy go z pamięci podręcznej
			template = new PrintTemplate();
			template.setId(e.getTemplateId());
			uncacheObject(template);
		} else {
			uncacheObject(template);
			// jeżeli dodany lub zaktualizowany, to wstaw do pamięci podręcznej
			if (e.isInsert() || e.isUpdate()) {
				cacheObject(template);
			}
		}
	}
}
