/*
 * Stores one color string "r,g,b" per state id of dictionary 43 in the user preference store, and
 * gives a color to states that have none. fillEmptyColors first collects the colors already in use
 * into colorCache. It then gives each state without a color either a fixed color chosen by name,
 * if the state is canonical, or the first unused palette entry, falling back to a random unused
 * triple. getImageDescriptor draws a stored color as a small framed swatch. saveColorsLocally
 * copies the stored colors into the workbench preference store when the program is online.
 */
package com.seldafen.agencja3000.common.ui.preferences;

import com.seldafen.platform3000.model.Dictionary;
import com.seldafen.platform3000.model.DictionaryValue;
import com.seldafen.platform3000.rcp.client.Platform5000UI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps offer-state colors in the user preference store under "com.seldafen.rcp.offerState.<id>" as
 * "r,g,b", and assigns colors to states that have none.
 */
public final class OfferStatePreferencesManager {

	/**
	 * These fixed colors go into colorCache before anything else, so generated colors avoid them.
	 */
	private static final String WSTEPNIE_PRZYJETA = "255,255,0";
	private static final String SPRAWDZONA = "0,128,0";
	private static final String WSTRZYMANA = "255,0,0";
	private static final String ZAMKNIETA = "150,150,150";

	/**
	 * getRandomColor tries these in order before it falls back to random triples.
	 */
	private static final String[] COLORS = { "182,255,0", "255,106,0",
			"127,106,0", "0,38,255", "91,127,0", "127,51,0", "0,127,127",
			"0,255,255", "0,74,127", "0,148,255", "255,0,220", "33,0,127",
			"0,0,0", "178,0,255", "87,0,127" };

	private static OfferStatePreferencesManager instance;

	private List<DictionaryValue> dictionaryValues = new ArrayList<DictionaryValue>();
	/**
	 * Holds the colors taken in the current fillEmptyColors run. getRandomColor skips any color in
	 * it, so the list is rebuilt at the start of each run.
	 */
	private List<String> colorCache = new ArrayList<String>();

	private OfferStatePreferencesManager() {
	}

	/**
	 * Returns the one shared instance and creates it on the first call.
	 */
	public static OfferStatePreferencesManager getDefault() {
		if (instance == null) {
			instance = new OfferStatePreferencesManager();
		}
		return instance;
	}

	private IPreferenceStore getPreferenceStore() {
		return Platform5000UI.getDefault().getUserPreferenceStore();
	}

	/**
	 * Returns the stored string, and fillEmptyColors treats null or "" as no color yet.
	 */
	public String getColor(int stateId) {
		return getPreferenceStore().getString(
				"com.seldafen.rcp.offerState." + stateId);
	}

	public void setColor(int stateId, String color) {
		getPreferenceStore().setValue("com.seldafen.rcp.offerState." + stateId,
				color);
	}

	public void fillEmptyColors() {
		try {
			dictionaryValues = getDictionaryValues();
			colorCache = new ArrayList<String>();
			String val = "";

			// kolory domyślne
			appendColorCache(WSTEPNIE_PRZYJETA);
			appendColorCache(SPRAWDZONA);
			appendColorCache(WSTRZYMANA);
			appendColorCache(ZAMKNIETA);

			// kolory już przypisane do statusów
			for (DictionaryValue dv : dictionaryValues) {
				val = getColor(dv.getId());
				if (val == null || "".equals(val)) {
				} else {
					appendColorCache(val);
				}
			}

			// This second pass colors only the states still without a color. The first pass has
			// already reserved every stored color, so a new color cannot repeat one.
			for (DictionaryValue dv : dictionaryValues) {
				val = getColor(dv.getId());

				if (val == null || "".equals(val)) {
				} else {
					continue;
				}

				// A canonical state gets a fixed color by its lowercased name, and canonical names
				// outside the four known ones get ZAMKNIETA. Fixed colors are not checked against
				// colorCache, so two states can share one.
				if (dv.isCanonical()) {
					if ("wstępnie przyjęta".equals(dv.getValue().toLowerCase())) {
						setColor(dv.getId(), WSTEPNIE_PRZYJETA);
					} else if ("sprawdzona".equals(dv.getValue().toLowerCase())) {
						setColor(dv.getId(), SPRAWDZONA);
					} else if ("wstrzymana".equals(dv.getValue().toLowerCase())) {
						setColor(dv.getId(), WSTRZYMANA);
					} else if ("zamknięta".equals(dv.getValue().toLowerCase())) {
						setColor(dv.getId(), ZAMKNIETA);
					} else {
						setColor(dv.getId(), ZAMKNIETA);
					}
				} else {
					// The color is cached right away so the next state gets a different one, e.g.
					// "182,255,0" and then "255,106,0" when neither is already in use.
					val = getRandomColor();
					setColor(dv.getId(), val);
					appendColorCache(val);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every stored state color into the workbench preference store. Nothing happens
	 * offline, and lookup errors are only printed.
	 */
	public void saveColorsLocally() {
		if( Platform5000UI.getDefault().isOffline() ){
			return;
		}
		try {
			dictionaryValues = getDictionaryValues();
			for (DictionaryValue dv : dictionaryValues) {
				PlatformUI
						.getPreferenceStore()
						.setValue("com.seldafen.rcp.offerState." + dv.getId(),
								getColor(dv.getId()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getRandomColor() {
		for (int i = 0; i < COLORS.length; i++) {
			if (!colorCache.contains(COLORS[i])) {
				return COLORS[i];
			}
		}
		String color = "";
		// Generuj wartości R,G,B
		int red = (int) (Math.random() * 256);
		int green = (int) (Math.random() * 256);
		int blue = (int) (Math.random() * 256);
		color = red + "," + green + "," + blue;
		while (colorCache.contains(color)) {
			red = (int) (Math.random() * 256);
			green = (int) (Math.random() * 256);
			blue = (int) (Math.random() * 256);
			color = red + "," + green + "," + blue;
		}
		return color;
	}

	/**
	 * Ignores null and empty strings and keeps the entries unique.
	 */
	private void appendColorCache(String color) {
		if (color != null && !"".equals(color)) {
			if (colorCache == null) {
				colorCache = new ArrayList<String>();
			}
			if (!colorCache.contains(color)) {
				colorCache.add(color);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<DictionaryValue> getDictionaryValues() {
		try {
			Dictionary dictionary = Platform5000UI.getDefault().getDictionaryManagerService().getDictionary(43);
			return Platform5000UI.getDefault().getDictionaryManagerService().getDictionaryValues(dictionary);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public ImageDescriptor getImageDescriptor(final int stateId) {
		return new ImageDescriptor() {
			@Override
			public ImageData getImageData() {
				try {
					// The color is read on every getImageData call, so later changes show in new
					// images. A missing or unparsable color makes it return null.
					String color = getColor(stateId);
					String[] colorArr = color.split(",");
					int r = Integer.parseInt(colorArr[0]);
					int g = Integer.parseInt(colorArr[1]);
					int b = Integer.parseInt(colorArr[2]);

					// Palette index 0 is white, 1 is black and 2 is the state color; depth 2
					// allows four indices.
					PaletteData paletteData = new PaletteData(new RGB[] {
							new RGB(255, 255, 255), new RGB(0, 0, 0),
							new RGB(r, g, b) });

					// Pixels start at index 0 (white). The loops paint black over 2..12 and the
					// color over 3..11, which leaves a one-pixel black frame inside a white
					// border.
					ImageData imageData = new ImageData(14, 14, 2, paletteData);
					for (int x = 1; x < 14; ++x) {
						for (int y = 1; y < 14; ++y) {
							imageData.setPixel(x, y, 0);
						}
					}
					for (int x = 2; x < 13; ++x) {
						for (int y = 2; y < 13; ++y) {
							imageData.setPixel(x, y, 1);
						}
					}
					for (int x = 3; x < 12; ++x) {
						for (int y = 3; y < 12; ++y) {
							imageData.setPixel(x, y, 2);
						}
					}
					return imageData;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		};
	}
	
	/**
	 * createImage(true) still returns an image when getImageData returns null, and the caller must
	 * dispose it.
	 */
	public Image getImage(int stateId){
		ImageDescriptor d = getImageDescriptor(stateId);
		if( d != null ) return d.createImage(true);
		return null;
	}

}
