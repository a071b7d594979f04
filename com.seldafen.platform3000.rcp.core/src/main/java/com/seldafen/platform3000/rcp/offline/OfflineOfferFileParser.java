package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.Location;
import com.seldafen.platform3000.model.exceptions.PlatformDataException;
import com.seldafen.platform3000.model.xml.OfferFileParser;

import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses offer input in offline mode. When the inherited location service is an
 * OfflineLocationDAO, the parsed names are passed to createLocation, so missing hierarchy entries
 * are created instead of failing; with any other service the base handling runs.
 */
public class OfflineOfferFileParser extends OfferFileParser {
	protected final Log log = LogFactory.getLog(getClass());

	public OfflineOfferFileParser(InputStream input) {
		super(input);
	}

	@Override
	protected void processLocation() {
		if (locationService instanceof OfflineLocationDAO) {
			try {
				OfflineLocationDAO locationdao = (OfflineLocationDAO) locationService;
				Location l = locationdao.createLocation(province, district, commune, town, quarter, neighborhood);
				if (l == null) {
					log.warn("Brak lokalizacji: " + province + "/" + district + "/" + commune + "/" + town + "/"
							+ quarter + "/" + neighborhood);
				}
				// A null result is still stored, after the warning, so the offer ends up with no
				// location. On an exception parsedLocation keeps its previous value.
				parsedLocation = l;
			} catch (PlatformDataException e) {
				log.error("Błąd przypisywania lokalizacji ", e);
			}
		} else {
			super.processLocation();
		}
	}
}
