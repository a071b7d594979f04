/*
 * Turns color text such as "RGB{74,148,255}" or "74,148,255" into an SWT Color, caching each
 * created color under its stripped text so that repeated calls return one instance.
 */
package com.seldafen.platform3000.rcp.toolkit;

import com.seldafen.platform3000.model.utils.ArrayConvertUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;

public class ConvertColor {

	private static Map<String, Color> colorMap = new HashMap<String, Color>();
	
	public static Color parse(String color){
		// "RGB{74,148,255}"
		if (color.startsWith("RGB")){
			color = color.replace("RGB{", "");
			color = color.replace("}", "");
		}
		// A cached color that has been disposed is skipped; a new one is then created and replaces
		// it in the map.
		if (colorMap.containsKey(color)){
			Color c = colorMap.get(color);
			if (c != null && !c.isDisposed()){
				return c;
			}
		}
		try {
			int rgb[] = ArrayConvertUtils.stringToNumberArray(color, ",");
			// Any count other than three numbers, or any value outside 0..255, returns null and
			// caches nothing.
			if (rgb.length != 3) return null;
			// walidacja wartosci
			for (int value: rgb){
				if (value < 0 || value > 255)
					return null;
			}
			Color c = new Color(null, rgb[0], rgb[1], rgb[2]);
			colorMap.put(color, c);
			return c;
		} catch (NumberFormatException e){
		}
		return null;
	}

}
