/*
 * Copies a BufferedImage into SWT ImageData one row at a time, turning every pixel into 24-bit RGB
 * and keeping the alpha separately.
 */
package com.seldafen.platform3000.rcp.toolkit.forms;

import java.awt.image.BufferedImage;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * Konwersje między obrazami AWT i SWT.
 */
public class SWTUtils {

	private SWTUtils() {
	}

	/**
	 * Zamienia BufferedImage (dowolny typ) na 24-bitowe ImageData; kanał alfa obrazu, jeśli jest,
	 * przechodzi do alphaData.
	 */
	public static ImageData convertToSWTImageData(BufferedImage bufferedImage) {
		int width = bufferedImage.getWidth();
		int height = bufferedImage.getHeight();
		boolean hasAlpha = bufferedImage.getColorModel().hasAlpha();
		// The direct palette masks put red in the high byte, matching the RGB part of the ARGB
		// ints that getRGB returns.
		PaletteData palette = new PaletteData(0xFF0000, 0x00FF00, 0x0000FF);
		ImageData data = new ImageData(width, height, 24, palette);
		int[] argb = new int[width];
		int[] pixels = new int[width];
		byte[] alphas = hasAlpha ? new byte[width] : null;
		for (int y = 0; y < height; y++) {
			// getRGB returns ARGB in the default colour model whatever the image type, so one path
			// handles every kind of image.
			bufferedImage.getRGB(0, y, width, 1, argb, 0, width);
			for (int x = 0; x < width; x++) {
				pixels[x] = argb[x] & 0xFFFFFF;
				if (hasAlpha)
					alphas[x] = (byte) ((argb[x] >>> 24) & 0xFF);
			}
			data.setPixels(0, y, width, pixels, 0);
			if (hasAlpha)
				data.setAlphas(0, y, width, alphas, 0);
		}
		return data;
	}
}
