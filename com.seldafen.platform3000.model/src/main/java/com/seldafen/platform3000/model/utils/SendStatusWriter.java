package com.seldafen.platform3000.model.utils;

/**
 * Receives the progress of a transfer: status texts and byte counts. Subclasses show the texts
 * (progress monitor, form message); byte counts are turned into a text such as
 * "1,5 MB z 3 MB (50%)", passed on only when it changes.
 */
public abstract class SendStatusWriter {

	private String lastProgress;

	public abstract void write(String status);

	/**
	 * contentLength may be unknown (0 or less); then only the amount read is reported.
	 */
	public void write(long contentLength, long contentRead) {
		String text;
		if (contentLength > 0) {
			text = FormatUtils.formatSize(contentRead) + " z " + FormatUtils.formatSize(contentLength)
					+ " (" + (contentRead * 100 / contentLength) + "%)";
		} else {
			text = FormatUtils.formatSize(contentRead);
		}
		if (!text.equals(lastProgress)) {
			lastProgress = text;
			write(text);
		}
	}
}
