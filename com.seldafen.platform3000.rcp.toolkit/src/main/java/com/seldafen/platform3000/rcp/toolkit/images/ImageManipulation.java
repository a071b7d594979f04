package com.seldafen.platform3000.rcp.toolkit.images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Operacje na obrazach SWT: obrót o 90 stopni i skala dopasowania do okna.
 */
public class ImageManipulation {

	private ImageManipulation() {
	}

	/**
	 * Obraca obraz o 90 stopni: SWT.LEFT w lewo (przeciwnie do wskazówek zegara), SWT.RIGHT
	 * w prawo (każda inna wartość jak SWT.RIGHT).
	 * Przezroczystość (kanał alfa, kolor przezroczysty) jest zachowana.
	 */
	public static ImageData rotate(ImageData src, int direction) {
		int width = src.width;
		int height = src.height;
		ImageData dest = new ImageData(height, width, src.depth, src.palette);
		dest.transparentPixel = src.transparentPixel;
		dest.alpha = src.alpha;
		boolean hasAlpha = src.alphaData != null;
		int[] row = new int[width];
		byte[] alphaRow = new byte[width];
		for (int y = 0; y < height; y++) {
			src.getPixels(0, y, width, row, 0);
			if (hasAlpha)
				src.getAlphas(0, y, width, alphaRow, 0);
			for (int x = 0; x < width; x++) {
				int dx;
				int dy;
				if (direction == SWT.LEFT) {
					dx = y;
					dy = width - 1 - x;
				} else {
					dx = height - 1 - y;
					dy = x;
				}
				dest.setPixel(dx, dy, row[x]);
				if (hasAlpha)
					dest.setAlpha(dx, dy, alphaRow[x] & 0xFF);
			}
		}
		return dest;
	}

	/**
	 * Skala, przy której obraz o rozmiarze imageSize mieści się w całości w obszarze clientSize
	 * (z zachowaniem proporcji), np. 800x600 w 400x400 daje 0.5.
	 */
	public static double getFitImageScale(Point imageSize, Point clientSize) {
		if (imageSize == null || clientSize == null || imageSize.x <= 0 || imageSize.y <= 0)
			return 1.0d;
		double scaleX = (double) clientSize.x / (double) imageSize.x;
		double scaleY = (double) clientSize.y / (double) imageSize.y;
		double scale = Math.min(scaleX, scaleY);
		return scale > 0 ? scale : 1.0d;
	}
}
