/*
 * Wraps the remote document manager with a local file cache under the platform workspace, or the
 * temp directory when the platform is not running. On construction it walks the cache directory,
 * registers each file found and sorts the list newest first. get(String) serves a cached copy when
 * it is still fresh; otherwise it downloads the document into the cache, registers it and reopens
 * it from disk. Uploads evict the cached copy first. The list is kept most recent first and
 * trimmed from the end once the total size passes the limit.
 */
package com.seldafen.platform3000.rcp.client;

import com.seldafen.platform3000.client.webdav.RemoteDocumentManager;
import com.seldafen.platform3000.model.exceptions.DocumentNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

public class CachedDocumentManager extends RemoteDocumentManager {
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 10 MB in total; once this is exceeded, files are deleted from the end of the list.
	 */
	private static final long MAX_CACHE_SIZE = 10*1024*1024;
	/**
	 * 30 minutes in milliseconds.
	 */
	private static final long MAX_LIFE_TIME = 30*60*1000;
	protected String cache = null;
	/**
	 * Cached files, most recently added first; cachedSize tracks the sum of their lengths.
	 */
	private List<File> cached = new ArrayList<File>();
	private long cachedSize = 0;
	
	public CachedDocumentManager() {
		if (Platform.isRunning())
			cache = Platform.getLocation() + "/cache/";
		else
			cache = System.getProperty("java.io.tmpdir") + "/cache/";
		processDIR(cache);
		
		// Newest modification time first; null or missing files sort before all others.
		Collections.sort(cached, new Comparator<File>() {
			public int compare(File o1, File o2) {
				if(o1 == null || !o1.exists())
					return -1;
				if(o2 == null || !o2.exists())
					return 1;
				if(o1.lastModified() > o2.lastModified())
					return -1;
				if(o1.lastModified() < o2.lastModified())
					return 1;
				return 0;
			}
		});
	}
	
	@Override
	public boolean get(String filename, File destination) {
		return super.get(filename, destination);
	}

	@Override
	public InputStream get(String filename) throws DocumentNotFoundException {
		File cacheFile = new File(cache + filename);
		long time = new Date().getTime();
		// A hit needs the file to exist and either to have been used within 30 minutes or to be
		// newer than the server copy; the server's time is asked for only when the 30-minute check
		// fails, so a file read 10 minutes ago is served without contacting the server.
		if(cacheFile.exists() && (time - cacheFile.lastModified() < MAX_LIFE_TIME || cacheFile.lastModified() > getGetLastModified(filename))) {
			try {
				// Touching the file on each read restarts its 30-minute window.
				cacheFile.setLastModified(time);
				return new FileInputStream(cacheFile);
			} catch (FileNotFoundException e) {
				//nie ma pliku - ladujemy na nowo
			}
		}else {
			// Creates any subdirectories that filename contains, so the write below can create the
			// file.
			new File(cacheFile.getParent()).mkdirs();
		}
		
		// The server stream is copied into the cache file and then reopened from disk for the
		// caller.
		InputStream in = super.get(filename);
		OutputStream out = null;
		try {
			out = new FileOutputStream(cacheFile);
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			in.close();
			out.close();
			log.debug("Put file " + filename + " to cache!");
			putToCache(cacheFile);
			return new FileInputStream(cacheFile); 
		} catch (FileNotFoundException e) {
			log.error("Błąd cacheowania pliku ", e);
		} catch (IOException e) {
			log.error("Błąd cacheowania pliku ", e);
			if (out != null) {
				try {
					out.close();
				} catch (IOException ce) {
				}
			}
			cacheFile.delete();
		}
		// If caching failed, the server stream is rewound if it supports that and returned as is;
		// if the reset fails, the document is requested from the server again.
		try {
			in.reset();
		} catch (IOException e) {
			in = super.get(filename);
		}
		return in;
	}
	
	@Override
	public boolean put(File file, String destination) {
		// The cached copy is dropped before the upload, so a later get fetches it again even if
		// the upload fails.
		deleteFromCache(destination);
		return super.put(file, destination);
	}
	
	@Override
	public boolean put(InputStream input, String destination) {
		deleteFromCache(destination);
		return super.put(input, destination);
	}

	/**
	 * Resolved against the cache root the same way get does, so a destination name maps to the
	 * same cached file.
	 */
	public void deleteFromCache(String destination) {
		File cacheFile = new File(cache + destination);
		if(cacheFile.exists()) {
			cachedSize -= cacheFile.length();
			cached.remove(cacheFile);
			cacheFile.delete();
		}
	}

	private void putToCache(File file) {
		// File.equals compares paths, so caching the same path again replaces its entry and its
		// counted size.
		if(cached.contains(file)) {
			cachedSize -= file.length();
			cached.remove(file);
		}
		cached.add(0, file);
		cachedSize += file.length();
		// Removes entries from the end of the list until the total is back within 10 MB.
		while(cachedSize > MAX_CACHE_SIZE && cached.size() > 0) {
			int idx = cached.size()-1;
			File f = cached.get(idx);
			cachedSize -= f.length();
			cached.remove(idx);
			if(f.exists())
				f.delete();
		}
	}
	
	/**
	 * Recursively registers every file under dir and deletes each directory that is empty when
	 * visited.
	 */
	public void processDIR(String dir) {
		File file = new File(dir);
		if (file.isDirectory()) {
			String[] files = file.list();
			if (files.length == 0)
				file.delete();
			else for (String f : files) {
				processDIR(dir + "/" + f);
			}
		} else {
			// W przypadku gdy podana sciezka jest plikiem realizujemu
			// operacje na nim
			putToCache(file);
		}
	}

	

}
