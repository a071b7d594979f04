/*
 * Runs a background thread that periodically asks the server to build an offline backup. It also
 * listens for the resulting BackupReady event and downloads the file into the local offline
 * directory. After a successful download it records the file's description and publishes
 * BackupFileDownloaded, which the export wizard listens for.
 */
package com.seldafen.platform3000.rcp.offline;

import com.seldafen.platform3000.model.events.BackupReady;
import com.seldafen.platform3000.model.events.PlatformEvent;
import com.seldafen.platform3000.model.interfaces.IOfflineManager;
import com.seldafen.platform3000.model.interfaces.IPlatformEventListener;
import com.seldafen.platform3000.rcp.client.Platform5000UI;
import com.seldafen.platform3000.rcp.client.events.BackupFileDownloaded;

import java.io.File;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OfflineExportScheduler extends Thread implements IPlatformEventListener {

	protected final Log log = LogFactory.getLog(getClass());
	/**
	 * Read only between sleeps, so cancel() takes effect once the current sleep ends; interrupting
	 * the thread stops it at once.
	 */
	protected boolean cancel = false;
	private IOfflineManager offlineManager;

	public OfflineExportScheduler() {
		super("Automatyczne pobieranie pliku offline");
		offlineManager = (IOfflineManager) Platform5000UI.getDefault().getRemoteInterface(
				IOfflineManager.class, "offlineManagerService");
		// Registering here means backups are downloaded even before start() is called.
		Platform5000UI.getDefault().addPlatformEventListener(this);
	}

	public void cancel() {
		cancel = true;
	}

	@Override
	public void run() {
		try {
			// The first delay is 1,200,000 ms plus up to 600,000 ms, so 20 to 30 minutes; after
			// that, a backup is requested every 90 minutes.
			long sleep = 20 * 60 * 1000 + (long) (10 * 60 * 1000 * Math.random());
			log.debug("Usypiam wątek automatycznego pobierania pliku offline na " + sleep / 1000 + " s.");
			sleep(sleep);
			while (!cancel) {
				log.debug("Wywołanie tworzenia i pobranie backup-u offline");
				offlineManager.createOfflineBackup();
				sleep(90 * 60 * 1000);
			}
		} catch (InterruptedException e) {
			log.warn("Automatyczne pobieranie pliku offline zostało przerwane");
		}
	}

	@Override
	public void onPlatformEvent(PlatformEvent event) {
		if (event instanceof BackupReady) {
			BackupReady backup = (BackupReady) event;
			try {
				log.debug("Przygotowuję miejsce na plik offline");
				OfflineFileManager.getDir().mkdirs();
				File destinationFile = OfflineFileManager.getFile();
				log.debug("Zapisuję plik offline " + destinationFile.getAbsolutePath());
				
				InputStream inputStream = Platform5000UI.getDefault().getDocumentManager().get(backup.getFilename());
				// Closes inputStream as well as the file it writes.
				FileUtils.copyInputStreamToFile(inputStream, destinationFile);
				
				log.debug("Zapisuję opis pliku offline do późniejszego wykorzystania");
				// Runs after the copy so the new entry points to an existing file; checkMap would
				// drop it otherwise.
				OfflineFileManager.saveDescription();
				
				log.debug("Powiadamiam o poprawnym pobraniu pliku offline");
				Platform5000UI.getDefault().publishEvent(new BackupFileDownloaded(destinationFile));
				
			} catch (Exception e) {
				// Any failure in the steps above is only printed: the description is not saved and
				// no event is published.
				e.printStackTrace();
			}
		}
	}
}
