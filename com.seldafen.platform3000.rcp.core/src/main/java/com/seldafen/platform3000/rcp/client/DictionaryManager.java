/*
 * Caches dictionaries and their value lists in front of a remote IDictionaryManager. Both caches
 * are keyed by locale and dictionary id, and any overload without a locale uses Platform5000UI's
 * default locale. Reads look in the cache first and store what the remote returns on a miss.
 * Writes and removals go to the remote, then drop the value list cached for that dictionary and
 * publish a DictionaryChanged event. Nothing in this class ever removes a cached Dictionary.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.exceptions.PlatformException;
import com.seldafen.platform3000.model.interfaces.IDictionaryManager;
import com.seldafen.platform3000.model.utils.LocalizedCache;
import com.seldafen.platform3000.rcp.client.events.DictionaryChanged;

import java.util.List;
import java.util.Locale;

/**
 * DictionaryManager zajmuje się cachowaniem pobranych wartości słownikowych
 * i komunikacją z serwerem w celu ich pobrania.
 */
public class DictionaryManager implements IDictionaryManager {

    /**
     * Filled by getDictionary, with the requested locale as the key.
     */
    private LocalizedCache<Integer, Dictionary> dictionaryCache = new LocalizedCache<Integer, Dictionary>();
    /**
     * Keyed by the Dictionary object's own getLocale and getId, which put and remove also use when
     * they invalidate an entry.
     */
    private LocalizedCache<Integer, List<DictionaryValue>> dictionaryValuesCache = new LocalizedCache<Integer, List<DictionaryValue>>();
    private IDictionaryManager remote;

    public DictionaryManager(IDictionaryManager remote) {
        this.remote = remote;
    }

    @Override
    public Dictionary getDictionary(int id) {
        return getDictionary(id, Platform5000UI.getDefaultLocale());
    }

    @Override
    public Dictionary getDictionary(int id, Locale locale) {
        Dictionary d = dictionaryCache.get(locale, id);

        // A null from the remote is passed to put too, but a null from get counts as a miss, so an
        // unknown id is asked of the remote again on every call.
        if (d == null) {
            d = remote.getDictionary(id, locale);
            dictionaryCache.put(locale, id, d);
        }

        return d;
    }

    @Override
    public DictionaryValue get(int dict, int id) {
        return get(dict, id, Platform5000UI.getDefaultLocale());
    }

    /**
     * This returns null when the dictionary is unknown in that locale or its values cannot be read.
     */
    @Override
    public DictionaryValue get(int dict, int id, Locale locale) {
        // A read error while loading values is turned into null here, so callers cannot tell a
        // failure from an unknown value.
        if (getDictionary(dict, locale) != null) {
            try {
                return get(getDictionary(dict, locale), id);
            } catch (PlatformDataException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public DictionaryValue get(int dict, int id, boolean force) throws PlatformDataException {
        // force is not consulted: this behaves like get(dict, id) in the default locale, which
        // already turns read errors into null.
        return get(dict, id);        
    }

    /**
     * This is a linear search by id. A PlatformDataException while loading values is passed on; a
     * missing id gives null.
     */
    public DictionaryValue get(Dictionary dict, int id) throws PlatformDataException {
        try {
            List<DictionaryValue> values = getDictionaryValues(dict);

            for (DictionaryValue v : values) {
                // The first value with a matching id is returned; if none matches, the loop ends
                // and null is returned.
                if (v.getId() == id) {
                    return v;
                }
            }
        } catch (PlatformDataException e1) {
            throw e1;
        }

        return null;
    }

    /**
     * A read error gives null, as a missing value does.
     */
    @Override
    public DictionaryValue get(int dict, String text) {
        try {
            return get(getDictionary(dict), text);
        } catch (PlatformDataException e) {
            return null;
        }
    }

    @Override
    public DictionaryValue get(int dict, String text, Locale locale) {
        try {
            return get(getDictionary(dict, locale), text);
        } catch (PlatformDataException e) {
            return null;
        }
    }

    /**
     * Wyszukuje wartość w podanym słowniku dla podanej treści.
     * 
     * @param dict Słownik
     * @param text Treść do wyszukania
     * @return Wartość słownikowa
     */
    public DictionaryValue get(Dictionary dict, String text) throws PlatformDataException {
        // The first value equal to text ignoring case wins. Read errors are passed on.
        try {
            List<DictionaryValue> values = getDictionaryValues(dict);

            for (DictionaryValue v : values) {
                // A null text matches nothing, so the method returns null.
                if (v.getValue().equalsIgnoreCase(text)) {
                    return v;
                }
            }
        }catch (PlatformDataException e1) {
            throw e1;
        }

        return null;
    }

    @Override
    public int put(int dict, String text) throws PlatformException {
        // The int-keyed put and remove overloads look up the dictionary in the default locale,
        // even when a different locale is passed for the value itself.
        return put(getDictionary(dict), text);
    }

    @Override
    public int put(int dict, String value, Locale locale)
            throws PlatformException {
        return put(getDictionary(dict), value, locale);
    }

    @Override
    public int put(int dict, DictionaryValue value) throws PlatformException {
        return put(getDictionary(dict), value);
    }

    @Override
    public int put(Dictionary dict, String value) throws PlatformException {
        // A new value gets id 0 and the default locale before it is handed to the remote put.
        return put(dict, new DictionaryValue(0, value, Platform5000UI.getDefaultLocale()));
    }

    @Override
    public int put(Dictionary dict, String value, Locale locale)
            throws PlatformException {
        return put(dict, new DictionaryValue(0, value, locale));
    }

    @Override
    public int put(Dictionary dict, DictionaryValue value)
            throws PlatformException {
        // Only a positive result counts as success. On 0 or below, the caches are left alone and
        // no event is sent.
        int res = remote.put(dict, value);

        // modyfikacja wartości słownikowej wymusza ponowne pobranie wartości
        // a więc po prostu wyrzucamy ją z cache'u
        if (res > 0) {
            dictionaryValuesCache.remove(dict.getLocale(), dict.getId());
            Platform5000UI.getDefault().publishEvent(new DictionaryChanged(dict));
        }

        return res;
    }

    @Override
    public void remove(int dict, DictionaryValue value) throws PlatformException {
        remove(getDictionary(dict), value);
    }

    @Override
    public void remove(int dict, String value) throws PlatformException {
        remove(getDictionary(dict), value, Platform5000UI.getDefaultLocale());
    }

    @Override
    public void remove(int dict, String value, Locale locale)
            throws PlatformException {
        remove(getDictionary(dict), value, locale);
    }

    @Override
    public void remove(Dictionary dict, String value) throws PlatformException {
        remove(dict, new DictionaryValue(0, value, Platform5000UI.getDefaultLocale()));
    }

    @Override
    public void remove(Dictionary dict, String value, Locale locale)
            throws PlatformException {
        remove(dict, new DictionaryValue(0, value, locale));
    }

    @Override
    public void remove(Dictionary dict, DictionaryValue value)
            throws PlatformException {
        // The invalidation and the event follow only if the remote call returns; an exception
        // skips both.
        remote.remove(dict, value);
        dictionaryValuesCache.remove(dict.getLocale(), dict.getId());
        Platform5000UI.getDefault().publishEvent(new DictionaryChanged(dict));
    }

    @Override
    public List<DictionaryValue> getDictionaryValues(int dictionaryID)
            throws PlatformDataException {
        return getDictionaryValues(dictionaryID, Platform5000UI.getDefaultLocale());
    }

    @Override
    public List<DictionaryValue> getDictionaryValues(int dictionaryID,
            Locale locale) throws PlatformDataException {
        // Returns null when the dictionary is unknown in that locale, rather than an empty list.
        if (getDictionary(dictionaryID, locale) != null) {
            return getDictionaryValues(getDictionary(dictionaryID, locale));
        } else {
            return null;
        }
    }

    /**
     * Pobiera wartości słownikowe na podstawie modelu słownika.
     * 
     * @param dict Model słownika
     * @return Lista wartości słownikowych
     */
    public List<DictionaryValue> getDictionaryValues(Dictionary dict) throws PlatformDataException {
        // A cached list is reused until a put or remove on the same dictionary removes it.
        if (dictionaryValuesCache.containsKey(dict.getLocale(), dict.getId())) {
            return dictionaryValuesCache.get(dict.getLocale(), dict.getId());
        }

        List<DictionaryValue> list = remote.getDictionaryValues(dict);
        dictionaryValuesCache.put(dict.getLocale(), dict.getId(), list);

        return list;
    }
}
