/*
 * Holds the record of one export run: its kind, where it goes, its progress status, the covered
 * change-date range, and the counts and size it produced. Numeric type and status codes are turned
 * into Polish display names here, and the destination code is named through
 * IExportDestinationType.Utils. No equals is defined, so two instances compare by identity.
 */
package com.seldafen.platform3000.model;

import com.seldafen.platform3000.model.interfaces.IExportDestinationType;

import java.io.Serializable;
import java.util.Date;

/**
 * Jeden przebieg eksportu ofert na konto eksportowe. Archiwum eksportu leży na serwerze w
 * katalogu "exports" pod nazwą getFilename().
 */
public class Export implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Export kinds stored in type. 0, the default for a new object, is neither kind, and
	 * getTypeName gives an empty string for it.
	 */
	public static final int TYPE_PARTIAL = 1;
	public static final int TYPE_FULL = 2;

	/**
	 * Status codes stored in status. A new object starts at 0, which is STATUS_PLANNED, without
	 * any setter call.
	 */
	public static final int STATUS_PLANNED = 0;
	public static final int STATUS_RUNNING = 10;
	public static final int STATUS_READY = 13;
	public static final int STATUS_SENDING = 18;
	public static final int STATUS_SUCCESS = 20;
	public static final int STATUS_ERROR = 30;
	public static final int STATUS_CANCELED = 100;

	private int id;
	private int type;
	private int destinationType;
	private ExportAccount account;
	private Date createDate;
	private Date sendStopDate;
	private int status;
	private String errorMessage;
	/**
	 * Byte count, kept as a long so totals above the int range (about 2 GB) do not overflow.
	 */
	private long exportedTotalSize;
	private Date exportDataFrom;
	private Date exportDataTo;
	/**
	 * Counts filled in by the export run; they start at 0 for a planned export.
	 */
	private int exportedPropertiesCount;
	private int deletedPropertiesCount;
	private int exportedPhotosCount;
	private String filename;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		// Maps each known kind to its Polish label. Any other code yields an empty string rather
		// than null.
		switch (type) {
		case TYPE_PARTIAL: return "różnicowy";
		case TYPE_FULL: return "pełny";
		default: return "";
		}
	}

	public int getDestinationType() {
		return destinationType;
	}

	public void setDestinationType(int destinationType) {
		this.destinationType = destinationType;
	}

	public String getDestinationTypeName() {
		// Name lookup is delegated to IExportDestinationType.Utils for the stored destination
		// code.
		return IExportDestinationType.Utils.getName(destinationType);
	}

	public ExportAccount getAccount() {
		return account;
	}

	public void setAccount(ExportAccount account) {
		this.account = account;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getSendStopDate() {
		return sendStopDate;
	}

	public void setSendStopDate(Date sendStopDate) {
		this.sendStopDate = sendStopDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusName() {
		// Every status constant has a label here. An unrecognised code, e.g. 5, falls to the
		// default and gives an empty string, so callers must not read an empty name as planned.
		switch (status) {
		case STATUS_PLANNED: return "zaplanowany";
		case STATUS_RUNNING: return "w trakcie tworzenia";
		case STATUS_READY: return "gotowy do wysłania";
		case STATUS_SENDING: return "wysyłanie";
		case STATUS_SUCCESS: return "wysłany";
		case STATUS_ERROR: return "błąd";
		case STATUS_CANCELED: return "anulowany";
		default: return "";
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Rozmiar wysłanych danych w bajtach.
	 */
	public long getExportedTotalSize() {
		return exportedTotalSize;
	}

	public void setExportedTotalSize(long exportedTotalSize) {
		this.exportedTotalSize = exportedTotalSize;
	}

	/**
	 * Początek zakresu dat zmian ofert objętych eksportem.
	 */
	public Date getExportDataFrom() {
		return exportDataFrom;
	}

	public void setExportDataFrom(Date exportDataFrom) {
		this.exportDataFrom = exportDataFrom;
	}

	public Date getExportDataTo() {
		return exportDataTo;
	}

	public void setExportDataTo(Date exportDataTo) {
		this.exportDataTo = exportDataTo;
	}

	/**
	 * To samo co getExportDataFrom().
	 */
	public Date getDataRangeFrom() {
		return exportDataFrom;
	}

	/**
	 * To samo co getExportDataTo().
	 */
	public Date getDataRangeTo() {
		return exportDataTo;
	}

	public int getExportedPropertiesCount() {
		return exportedPropertiesCount;
	}

	public void setExportedPropertiesCount(int exportedPropertiesCount) {
		this.exportedPropertiesCount = exportedPropertiesCount;
	}

	public int getDeletedPropertiesCount() {
		return deletedPropertiesCount;
	}

	public void setDeletedPropertiesCount(int deletedPropertiesCount) {
		this.deletedPropertiesCount = deletedPropertiesCount;
	}

	public int getExportedPhotosCount() {
		return exportedPhotosCount;
	}

	public void setExportedPhotosCount(int exportedPhotosCount) {
		this.exportedPhotosCount = exportedPhotosCount;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
