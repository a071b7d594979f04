package com.seldafen.platform3000.model.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap kept in a file by Java serialization: the constructor loads the file if it exists,
 * store() writes the current entries back.
 */
public class SerializedHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final transient File file;

	@SuppressWarnings("unchecked")
	public SerializedHashMap(File file) throws IOException, ClassNotFoundException {
		this.file = file;
		if (file.exists() && file.length() > 0) {
			FileInputStream fin = new FileInputStream(file);
			try {
				ObjectInputStream in = new ObjectInputStream(fin);
				putAll((Map<K, V>) in.readObject());
			} finally {
				fin.close();
			}
		}
	}

	/**
	 * Writes the entries (as a plain HashMap) to the file, creating its directory if needed.
	 */
	public void store() throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(new HashMap<K, V>(this));
		} finally {
			out.close();
		}
	}
}
