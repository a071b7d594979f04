package com.seldafen.platform3000.model.utils;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Photo helpers: watermarks, scaling and JPEG size limits, MD5 of files.
 */
public final class PhotoUtils {

	// watermark positions use SWT's alignment bits (SWT.LEFT, SWT.CENTER, ... | SWT.TOP, ...)
	private static final int LEFT = 1 << 14;
	private static final int CENTER = 1 << 24;
	private static final int TOP = 1 << 7;
	private static final int HORIZONTAL = 1 << 8;

	private static final int MARGIN = 10;

	private PhotoUtils() {
	}

	/**
	 * Returns a copy of image with the watermark drawn over it. factor scales the watermark's own
	 * size (1 = original size), and the watermark is shrunk further if it would not fit. position
	 * combines SWT.LEFT/CENTER/RIGHT with SWT.TOP/HORIZONTAL/BOTTOM (anything else means right,
	 * bottom); alfa is the opacity 0..1. Without a watermark the image itself is returned.
	 */
	public static BufferedImage addWatermark(BufferedImage image, BufferedImage watermark, int position,
			float alfa, float factor) {
		if (watermark == null) {
			return image;
		}
		BufferedImage result = toRgb(image);
		double scale = factor > 0 ? factor : 1;
		int maxWidth = Math.max(1, image.getWidth() - 2 * MARGIN);
		int maxHeight = Math.max(1, image.getHeight() - 2 * MARGIN);
		scale = Math.min(scale, determineImageScale(watermark.getWidth(), watermark.getHeight(), maxWidth, maxHeight));
		int width = Math.max(1, (int) Math.round(watermark.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(watermark.getHeight() * scale));

		int x;
		if ((position & LEFT) != 0) {
			x = MARGIN;
		} else if ((position & CENTER) != 0) {
			x = (image.getWidth() - width) / 2;
		} else {
			x = image.getWidth() - width - MARGIN;
		}
		int y;
		if ((position & TOP) != 0) {
			y = MARGIN;
		} else if ((position & HORIZONTAL) != 0) {
			y = (image.getHeight() - height) / 2;
		} else {
			y = image.getHeight() - height - MARGIN;
		}

		Graphics2D g = result.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alfa))));
			g.drawImage(watermark, x, y, width, height, null);
		} finally {
			g.dispose();
		}
		return result;
	}

	/**
	 * Draws the watermark like addWatermark and writes the result to output, in the format named by
	 * its extension (jpg, jpeg, png, gif; other names get JPEG).
	 */
	public static void addWatermark(BufferedImage image, BufferedImage watermark, int position, float alfa,
			float factor, File output) throws IOException {
		BufferedImage result = addWatermark(image, watermark, position, alfa, factor);
		String name = output.getName().toLowerCase();
		String format = name.substring(name.lastIndexOf('.') + 1);
		if ("png".equals(format) || "gif".equals(format)) {
			if (!ImageIO.write(result, format, output)) {
				throw new IOException("Brak zapisu obrazu w formacie " + format);
			}
		} else {
			OutputStream out = new FileOutputStream(output);
			try {
				out.write(toJpeg(toRgb(result), 0.9f));
			} finally {
				out.close();
			}
		}
	}

	/**
	 * Scales the image down (keeping proportions) to fit maxWidth x maxHeight and writes it as JPEG,
	 * lowering the quality step by step until the file has at most maxBytes (or the lowest quality
	 * is reached).
	 */
	public static void optimizeImage(BufferedImage image, int maxWidth, int maxHeight, long maxBytes, File output)
			throws IOException {
		double scale = Math.min(1, determineImageScale(image.getWidth(), image.getHeight(), maxWidth, maxHeight));
		BufferedImage scaled;
		if (scale < 1) {
			int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
			scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = scaled.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				g.setColor(java.awt.Color.WHITE);
				g.fillRect(0, 0, width, height);
				g.drawImage(image, 0, 0, width, height, null);
			} finally {
				g.dispose();
			}
		} else {
			scaled = toRgb(image);
		}
		byte[] jpeg = null;
		for (float quality = 0.9f; quality > 0.05f; quality -= 0.1f) {
			jpeg = toJpeg(scaled, quality);
			if (jpeg.length <= maxBytes) {
				break;
			}
		}
		OutputStream out = new FileOutputStream(output);
		try {
			out.write(jpeg);
		} finally {
			out.close();
		}
	}

	/**
	 * Lowercase hex MD5 of the file's content.
	 */
	public static String getMD5Checksum(String filename) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		InputStream in = new FileInputStream(filename);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return PlatformEncrypter.toHex(digest.digest());
	}

	/**
	 * The factor that makes a source of the given size fit into the target while keeping its
	 * proportions, e.g. 2000x1500 into 1000x1000 gives 0.5. It may be above 1 (enlarging).
	 */
	public static double determineImageScale(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
		if (sourceWidth <= 0 || sourceHeight <= 0) {
			return 1;
		}
		double scaleX = (double) targetWidth / sourceWidth;
		double scaleY = (double) targetHeight / sourceHeight;
		return Math.min(scaleX, scaleY);
	}

	/**
	 * A copy of the image without alpha channel (JPEG cannot store one), on white background.
	 */
	private static BufferedImage toRgb(BufferedImage image) {
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		try {
			g.setColor(java.awt.Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.drawImage(image, 0, 0, null);
		} finally {
			g.dispose();
		}
		return rgb;
	}

	private static byte[] toJpeg(BufferedImage image, float quality) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		if (!writers.hasNext()) {
			throw new IOException("Brak kodera JPEG");
		}
		ImageWriter writer = writers.next();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		try {
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(quality);
			writer.write(null, new IIOImage(image, null, null), param);
		} finally {
			writer.dispose();
			out.close();
		}
		return bytes.toByteArray();
	}
}
