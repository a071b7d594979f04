package com.seldafen.platform3000.model.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: extension check, recursive delete, reading and writing text, unzipping.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * True when the file name ends with "." and one of the extensions, ignoring case.
	 */
	public static boolean hasExtension(File file, String[] extensions) {
		if (file == null || extensions == null) {
			return false;
		}
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (extension != null && name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Deletes the file or the directory with everything in it. Returns true when nothing is left;
	 * a missing file counts as deleted.
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return true;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/**
	 * The whole file as text in the platform's default encoding, or null when it cannot be read.
	 */
	public static String readFile(File file) {
		if (file == null) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(in, bytes);
				return bytes.toString();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes the text in the platform's default encoding, replacing the file.
	 */
	public static void writeFile(File file, String content) throws IOException {
		writeFile(file, content, System.getProperty("file.encoding"));
	}

	/**
	 * Writes the text in the given encoding, replacing the file.
	 */
	public static void writeFile(File file, String content, String charsetName) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), charsetName);
		try {
			out.write(content != null ? content : "");
		} finally {
			out.close();
		}
	}

	/**
	 * Unpacks the zip into the directory, creating subdirectories. Entries that would land outside
	 * the directory are skipped. Returns false when the archive cannot be read.
	 */
	public static boolean unzip(File zip, File destination) {
		try {
			String root = destination.getCanonicalPath() + File.separator;
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			try {
				ZipEntry entry;
				while ((entry = in.getNextEntry()) != null) {
					File target = new File(destination, entry.getName());
					if (!target.getCanonicalPath().startsWith(root)) {
						continue;
					}
					if (entry.isDirectory()) {
						target.mkdirs();
						continue;
					}
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
