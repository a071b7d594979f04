/*
 * Declares a cache with no-argument load and store operations, plus getter and replace pairs for a
 * map of Property values keyed by Integer and for per-Class LocalizedCache maps of OfferParametrs.
 */
package com.seldafen.platform3000.rcp.client.cache;

import com.seldafen.platform3000.model.Property;
import com.seldafen.platform3000.model.interfaces.OfferParametrs;
import com.seldafen.platform3000.model.utils.LocalizedCache;

import java.util.Map;

public interface ICache {
    void load();
    void store();
    Map<Integer, Property> getCachedProperties();
    Map<Class, LocalizedCache<Integer, OfferParametrs>> getCachedPropertyParamets();
    void storeProperties(Map<Integer, Property> propertyCache);
    void storePropertyParams(Map<Class, LocalizedCache<Integer, OfferParametrs>> propertyParamCache);
}
