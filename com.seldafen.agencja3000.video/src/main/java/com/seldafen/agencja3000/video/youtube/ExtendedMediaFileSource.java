/*
 * Media source for the upload that hands out progress-reporting streams. Each getInputStream call
 * opens a new CustomFileInputStream on the media file, so every stream counts its bytes from zero
 * and reports them to the same status writer.
 */
package com.seldafen.agencja3000.video.youtube;

import com.google.gdata.data.media.MediaFileSource;
import com.seldafen.platform3000.model.utils.SendStatusWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class ExtendedMediaFileSource extends MediaFileSource {

	private SendStatusWriter statusWriter;

	public ExtendedMediaFileSource(File mediaFile, String mediaType, SendStatusWriter statusWriter) {
		super(mediaFile, mediaType);
		this.statusWriter = statusWriter;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return new CustomFileInputStream(this.getMediaFile(), statusWriter);
	}
}
