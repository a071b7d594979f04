package com.seldafen.platform3000.model.interfaces;

/**
 * Tworzenie kopii danych do pracy w trybie awaryjnym (offlineManagerService).
 */
public interface IOfflineManager {

	/**
	 * Zleca przygotowanie kopii; gotowy plik serwer zgłasza zdarzeniem BackupReady.
	 */
	public void createOfflineBackup();
}
