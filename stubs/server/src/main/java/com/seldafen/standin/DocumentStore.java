/*
 * Stand-in for the platform5000 server: the document store of one agency - the files of its WebDAV
 * tree (dav/documents/<agencyLogin>/...) with their directories, the register of uploaded files
 * (IDocumentManager) and the photo and document records of its offers. Paths are relative to the
 * agency's root, "/"-separated, without a leading or trailing "/".
 */
package com.seldafen.standin;

import com.seldafen.platform3000.model.Agent;
import com.seldafen.platform3000.model.Document;
import com.seldafen.platform3000.model.OfferDocument;
import com.seldafen.platform3000.model.Photo;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class DocumentStore {

	/** Content and change date of one file. */
	static class FileEntry {
		final byte[] content;
		final Date modified = new Date();

		FileEntry(byte[] content) {
			this.content = content;
		}
	}

	private final Map<String, FileEntry> files = new HashMap<String, FileEntry>();
	private final Map<String, Date> directories = new HashMap<String, Date>();

	/** Registered files by path. */
	final Map<String, Document> register = new HashMap<String, Document>();

	/** Photo and document records of the offers by their id. */
	final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	final Map<Integer, OfferDocument> offerDocuments = new LinkedHashMap<Integer, OfferDocument>();

	DocumentStore() {
		directories.put("", new Date());
	}

	/**
	 * The path in store form: "\" as "/", no leading, trailing or doubled "/"; null for a path that
	 * climbs ("..") or names "." .
	 */
	static String normalize(String path) {
		StringBuilder sb = new StringBuilder();
		for (String part : (path != null ? path : "").replace('\\', '/').split("/")) {
			if (part.length() == 0) {
				continue;
			}
			if (part.equals(".") || part.equals("..")) {
				return null;
			}
			sb.append(sb.length() > 0 ? "/" : "").append(part);
		}
		return sb.toString();
	}

	static String parent(String path) {
		int slash = path.lastIndexOf('/');
		return slash < 0 ? "" : path.substring(0, slash);
	}

	static String name(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	boolean isDirectory(String path) {
		return directories.containsKey(path);
	}

	boolean isFile(String path) {
		return files.containsKey(path);
	}

	FileEntry getFile(String path) {
		return files.get(path);
	}

	Date getDirectoryDate(String path) {
		return directories.get(path);
	}

	/**
	 * Creates the directory and the missing ones above it; false when a file is in the way.
	 */
	boolean makeDirectory(String path) {
		if (files.containsKey(path)) {
			return false;
		}
		if (path.length() > 0 && !makeDirectory(parent(path))) {
			return false;
		}
		if (!directories.containsKey(path)) {
			directories.put(path, new Date());
		}
		return true;
	}

	/**
	 * Writes a file into an existing directory. Returns false when the directory is missing or the
	 * path is a directory.
	 */
	boolean write(String path, byte[] content) {
		if (path.length() == 0 || directories.containsKey(path) || !directories.containsKey(parent(path))) {
			return false;
		}
		files.put(path, new FileEntry(content));
		return true;
	}

	/**
	 * Deletes a file, or a directory with everything in it (never the root). The register is left
	 * as it is (the client takes a file off it by IDocumentManager after a WebDAV DELETE). Returns
	 * false when there is nothing at the path.
	 */
	boolean delete(String path) {
		if (files.remove(path) != null) {
			return true;
		}
		if (path.length() == 0 || directories.remove(path) == null) {
			return false;
		}
		String prefix = path + "/";
		for (Iterator<String> it = files.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(prefix)) {
				it.remove();
			}
		}
		for (Iterator<String> it = directories.keySet().iterator(); it.hasNext();) {
			if (it.next().startsWith(prefix)) {
				it.remove();
			}
		}
		return true;
	}

	/**
	 * Deletes a file and takes it off the register.
	 */
	void deleteRegistered(String path) {
		files.remove(path);
		register.remove(path);
	}

	/**
	 * Copies a file to a path in an existing directory and registers the copy (record id given,
	 * made by the agent). Returns false when there is no file to copy or no place for it.
	 */
	boolean copy(String from, String to, int id, Agent agent) {
		FileEntry file = files.get(from);
		if (file == null || !write(to, file.content)) {
			return false;
		}
		Document d = new Document(id, to);
		d.setSize(sizeKB(to));
		d.setCreateBy(agent);
		d.setCreateDate(new Date());
		register.put(to, d);
		return true;
	}

	/**
	 * Size of the file in kB, rounded up.
	 */
	int sizeKB(String path) {
		return (files.get(path).content.length + 1023) / 1024;
	}

	/**
	 * A path for a new file in the directory: the cleaned name, with "_2", "_3", ... before the
	 * extension when a file of that name is there.
	 */
	String freeName(String directory, String name) {
		String clean = name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
		if (clean.length() == 0 || clean.equals(".") || clean.equals("..")) {
			clean = "plik";
		}
		int dot = clean.lastIndexOf('.');
		String base = dot > 0 ? clean.substring(0, dot) : clean;
		String ext = dot > 0 ? clean.substring(dot) : "";
		String path = directory + "/" + clean;
		for (int i = 2; files.containsKey(path) || directories.containsKey(path); i++) {
			path = directory + "/" + base + "_" + i + ext;
		}
		return path;
	}
}
